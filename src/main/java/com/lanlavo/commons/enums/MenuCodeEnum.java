package com.lanlavo.commons.enums;

/**
 * Menus a REST call belongs to, named in @AuthCheck.
 */
public enum MenuCodeEnum {
    PUBLIC,
    CASCADE,
    THIRD_ATTENDANCE
}
