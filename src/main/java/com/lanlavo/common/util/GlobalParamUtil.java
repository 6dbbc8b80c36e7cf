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
        // valueOf needs the exact constant name; any other value, such as a lowercase one, throws
        // IllegalArgumentException instead of falling back.
        return ProductTypeEnum.valueOf(ConfigReader.getString("product.type", ProductTypeEnum.DSS_PRO.name()));
    }

    /**
     * Regional variant of the video intercom (RegionVersion value), setting {@code video-intercom.region}.
     */
    public static int getVideoIntercomRegion() {
        // 1 when unset; a value that is not an integer throws.
        return ConfigReader.getInt("video-intercom.region", 1);
    }

    /**
     * 1 when room numbers carry a phase, setting {@code video-intercom.phase-enable}.
     */
    public static int getVideoIntercomPhaseEnable() {
        return ConfigReader.getInt("video-intercom.phase-enable", 0);
    }

    /**
     * 1 when room numbers carry a building, setting {@code video-intercom.building-enable}.
     */
    public static int getVideoIntercomBuildingEnable() {
        // Building and unit default on, phase defaults off.
        return ConfigReader.getInt("video-intercom.building-enable", 1);
    }

    /**
     * 1 when room numbers carry a unit, setting {@code video-intercom.unit-enable}.
     */
    public static int getVideoIntercomUnitEnable() {
        return ConfigReader.getInt("video-intercom.unit-enable", 1);
    }
}
