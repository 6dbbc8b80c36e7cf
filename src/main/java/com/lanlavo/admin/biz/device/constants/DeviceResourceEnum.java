package com.lanlavo.admin.biz.device.constants;

import com.lanlavo.admin.common.constants.device.UnitType;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Kinds of resource a tree may be limited to: the device itself, or the channels of one unit type.
 */
public enum DeviceResourceEnum {

    /**
     * The device node itself, not a channel, so it has no unit type and getFilterUnitTypes skips
     * it.
     */
    Device(1, null),
    Video(2, UnitType.Encoder),
    AlarmInput(3, UnitType.AlarmInput),
    /**
     * Shares UnitType.AlarmInput with AlarmInput, so either code makes supportUnitType true for
     * that unit type.
     */
    AlarmHostZone(4, UnitType.AlarmInput);

    private final Integer code;

    private final UnitType unitType;

    DeviceResourceEnum(Integer code, UnitType unitType) {
        this.code = code;
        this.unitType = unitType;
    }

    public Integer getCode() {
        return code;
    }

    public static DeviceResourceEnum getDeviceResourceEnumByCode(Integer code) {
        for (DeviceResourceEnum value : values()) {
            // code is never null, so a null argument matches nothing and gives null.
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }

    /**
     * The codes of the given resources; empty for none.
     */
    public static Set<Integer> getDeviceResourcCodes(List<DeviceResourceEnum> resources) {
        Set<Integer> codes = new HashSet<>();
        if (resources != null) {
            for (DeviceResourceEnum resource : resources) {
                if (resource != null) {
                    codes.add(resource.code);
                }
            }
        }
        return codes;
    }

    /**
     * The unit types of the given channel resources; empty for none.
     */
    public static Set<Integer> getFilterUnitTypes(List<DeviceResourceEnum> resources) {
        Set<Integer> unitTypes = new HashSet<>();
        if (resources != null) {
            for (DeviceResourceEnum resource : resources) {
                if (resource != null && resource.unitType != null) {
                    // The result is a set, so AlarmInput and AlarmHostZone add their shared unit
                    // type only once.
                    unitTypes.add(resource.unitType.getType());
                }
            }
        }
        return unitTypes;
    }

    /**
     * True when one of the resource codes is a channel resource of the unit type.
     */
    public static boolean supportUnitType(Integer unitType, Collection<String> resourceTypes) {
        if (resourceTypes == null) {
            return false;
        }
        for (DeviceResourceEnum value : values()) {
            // Resource codes are compared as text, e.g. "2" for Video, so the collection must hold
            // the codes as strings.
            if (value.unitType != null && value.unitType.getType().equals(unitType)
                    && resourceTypes.contains(String.valueOf(value.code))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the device itself is not among the resource codes, so a device node without channels is left out.
     */
    public static boolean filterDeviceNode(Collection<String> resourceTypes) {
        // A null collection counts as not containing the device code.
        return resourceTypes == null || !resourceTypes.contains(String.valueOf(Device.code));
    }
}
