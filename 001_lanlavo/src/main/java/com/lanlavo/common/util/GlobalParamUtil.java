package com.lanlavo.common.util;

import com.lanlavo.commons.enums.ProductTypeEnum;

/**
 * Settings that hold for the whole server.
 */
public class GlobalParamUtil {

    /**
     * The product edition, setting {@code product.type}.
     */
    public static ProductTypeEnum getProductType() {
        return ProductTypeEnum.valueOf(ConfigReader.getString("product.type", ProductTypeEnum.DSS_PRO.name()));
    }
}
