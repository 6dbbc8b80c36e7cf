package com.lanlavo.commons.enums;

/**
 * The product editions this server runs as.
 */
public enum ProductTypeEnum {
    DSS_EXPRESS,
    DSS_PRO,
    DSS_ONEBOX,
    DSS_7116,
    DSS_7016S2
}
