package com.lanlavo.commons.enums;

import com.lanlavo.common.util.GlobalParamUtil;

/**
 * The product editions this server runs as.
 */
public enum ProductTypeEnum {
    DSS_EXPRESS,
    DSS_PRO,
    DSS_ONEBOX,
    DSS_7116,
    DSS_7016S2;

    /**
     * True when the server runs as the edition DSS_PRO.
     */
    public static boolean isDssPro() {
        // Enum constants are singletons, so == matches. A null product type makes every check here
        // false.
        return GlobalParamUtil.getProductType() == DSS_PRO;
    }

    public static boolean isDssExpress() {
        return GlobalParamUtil.getProductType() == DSS_EXPRESS;
    }

    public static boolean isDssOneBox() {
        return GlobalParamUtil.getProductType() == DSS_ONEBOX;
    }
}
