package com.lanlavo.common.enums;

/**
 * The kind of face data sent to a device.
 */
public enum AuthorizeFaceType {

    /**
     * 0 is the number sent to the device for a face photo.
     */
    FACE_PHOTO(0);

    private final int type;

    AuthorizeFaceType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
