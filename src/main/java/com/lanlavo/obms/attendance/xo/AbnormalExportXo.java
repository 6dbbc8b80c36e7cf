package com.lanlavo.obms.attendance.xo;

import jakarta.validation.constraints.NotBlank;

/**
 * What an abnormal-record export asks for: as AttendanceExportBaseXo, eventType being the abnormal types ("0" all).
 */
public class AbnormalExportXo extends AttendanceExportBaseXo {

    /**
     * A blank value fails validation before any export starts; "0" selects every abnormal type.
     */
    @NotBlank
    private String eventType;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
}
