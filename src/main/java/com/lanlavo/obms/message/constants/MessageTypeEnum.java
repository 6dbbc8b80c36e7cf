package com.lanlavo.obms.message.constants;

/**
 * Methods of the general messages sent to the subsystems, and types of the messages pushed to the web client.
 */
public enum MessageTypeEnum {
    /**
     * The getType string, not the constant name, is what the messages carry; renaming a constant
     * leaves it unchanged.
     */
    HOUSEHOLDER_CHANGE("householderChange"),
    PERSON_GROUP_UPDATE("personGroupUpdate"),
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
