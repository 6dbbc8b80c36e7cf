package com.lanlavo.commons.enums;

/**
 * Where an analysed record comes from: live video, recorded video or an uploaded file.
 */
public enum FaceTaskEnum {

    REALTIME_DATA(0), RECORD_DATA(1), FILE_DATA(2);

    /**
     * These codes equal the ordinals, 0 to 2. Still compare by getIntCode().
     */
    private final int intCode;

    FaceTaskEnum(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}
