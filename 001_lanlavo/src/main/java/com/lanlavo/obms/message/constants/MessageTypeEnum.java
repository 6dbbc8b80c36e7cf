package com.lanlavo.obms.message.constants;

/**
 * Types of the messages pushed to the web client.
 */
public enum MessageTypeEnum {
    EXPORT_ATTENDANCE_CRAD_RECORDS("exportAttendanceCardRecords"),
    EXPORT_ATTENDANCE_INFOS("exportAttendanceInfos"),
    EXPORT_ATTENDANCE_ABNORMAL_RECORDS("exportAttendanceAbnormalRecords"),
    EXPORT_ATTENDANCE_OUTING_RECORDS("exportAttendanceOutingRecords"),
    EXPORT_ATTENDANCE_WORKOVERTIME_RECORDS("exportAttendanceWorkOvertimeRecords");

    private final String type;

    MessageTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
