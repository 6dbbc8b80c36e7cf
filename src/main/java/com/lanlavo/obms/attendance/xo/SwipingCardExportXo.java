package com.lanlavo.obms.attendance.xo;

import jakarta.validation.constraints.NotBlank;

/**
 * What a card-swipe export asks for: as AttendanceExportBaseXo, with the event type and whether the server's
 * time zone is shown ("1").
 */
public class SwipingCardExportXo extends AttendanceExportBaseXo {

    /**
     * Required here, unlike the event filter of the daily export; a blank value fails validation.
     */
    @NotBlank
    private String eventType;

    /**
     * Optional text flag; only "1" turns on showing the server's offset.
     */
    private String displayServerTimezoneOffset;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getDisplayServerTimezoneOffset() {
        return displayServerTimezoneOffset;
    }

    public void setDisplayServerTimezoneOffset(String displayServerTimezoneOffset) {
        this.displayServerTimezoneOffset = displayServerTimezoneOffset;
    }
}
