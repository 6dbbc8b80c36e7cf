package com.lanlavo.common.constants;

/**
 * Formats of the exported files, by file name extension.
 */
public enum FileFormateEnum {

    /**
     * The type has no leading dot. Add one when building a file name.
     */
    XLSX("xlsx");

    private final String type;

    FileFormateEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
