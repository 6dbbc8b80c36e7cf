package com.lanlavo.obms.passagerule.domain;

/**
 * The kinds of points a passage rule opens.
 */
public enum PassagePointTypeEnum {

    PASSAGE_POINT_DOOR(1),

    PASSAGE_POINT_LIFT(2);

    /**
     * The stored value: 1 door, 2 lift, as PassageRuleInfo.pointType holds it.
     */
    private final int type;

    PassagePointTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
