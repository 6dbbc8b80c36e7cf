/*
 * Pairs each REST result code with a fixed English message; callers read the number through
 * getCode or getCodeStr and the text through getDesc. The codes fall into bands: 0 for success,
 * 1xxx for parameter, sign-in and server-answer errors, 2001 for the tree, 3xxx for devices, the
 * video wall and its windows, 4001 for servers, 5xxx for persons, cards, mail and attendance, and
 * 61xx for passage rules. Codes are not unique and not sorted.
 */
package com.lanlavo.commons.constants;

/**
 * Result codes of the REST answers.
 */
public enum ReturnCode {

    /**
     * Code 0 is the only success value; every other constant describes a failure or a refusal.
     */
    Success(0, "Success."),
    Param_Error(1001, "Parameter error."),
    User_NOT_Login(1002, "The user is not signed in."),
    /**
     * 2001 sits between 1002 and 1003, so declaration order does not follow code order.
     */
    TREE_NODE_SIZE_EXCEEDED(2001, "Too many tree nodes match; narrow the search."),
    Field_Data_Value_Null(1003, "The data is missing."),
    Field_Data_Value_Error(1004, "A field has a wrong value."),
    Communication_Error(1005, "The server did not answer."),
    Service_Data_Error(1006, "The server answered with wrong data."),
    /**
     * DEVICE_NOT_EXIST and Device_Not_Exist both carry 3001 and the same text. A lookup from code
     * to constant finds both, so it has to choose one explicitly.
     */
    DEVICE_NOT_EXIST(3001, "The device does not exist."),
    Device_Not_Exist(3001, "The device does not exist."),
    DEVICE_IS_OFFLINE(3002, "The device is offline."),
    User_Role_Dev_Not_Exist(3003, "The user has no right to the device."),
    DEVICE_NET_WORK_NOT_EXIST(3004, "The device's network is not configured."),
    Device_Code_Null(3005, "The device code is missing."),
    DEVICE_INFO_CHANGE(3006, "The device was changed or removed."),
    /**
     * 31xx covers the video wall server, and 32xx covers the position, wall, screen, tv and window
     * fields of a request.
     */
    VMS_Not_Ready(3101, "The video wall server is not connected."),
    VMS_Get_Current_Task_Error(3102, "The video wall server could not give its current tasks."),
    Position_Info_Null(3201, "The position is missing."),
    /**
     * From here each field has a _Null code followed by its _Error code one higher, e.g.
     * Tv_Wall_Id_Null 3202 and Tv_Wall_Id_Error 3203. Window_Info_Not_Exist 3210 stands alone
     * between them.
     */
    Tv_Wall_Id_Null(3202, "The tv wall id is missing."),
    Tv_Wall_Id_Error(3203, "The tv wall id is wrong."),
    Screen_Id_Null(3204, "The screen id is missing."),
    Screen_Id_Error(3205, "The screen id is wrong."),
    Screen_Type_Null(3206, "The screen type is missing."),
    Screen_Type_Error(3207, "The screen type is wrong."),
    Tv_Index_Null(3208, "The tv index is missing."),
    Tv_Index_Error(3209, "The tv index is wrong."),
    Window_Info_Not_Exist(3210, "The windows are missing."),
    Window_Id_Null(3211, "The window id is missing."),
    Window_Id_Error(3212, "The window id is wrong."),
    Height_Null(3213, "The height is missing."),
    Height_Error(3214, "The height is wrong."),
    Left_Null(3215, "The left edge is missing."),
    Left_Error(3216, "The left edge is wrong."),
    Top_Null(3217, "The top edge is missing."),
    Top_Error(3218, "The top edge is wrong."),
    Width_Null(3219, "The width is missing."),
    Width_Error(3220, "The width is wrong."),
    Z_Order_Null(3221, "The stacking order is missing."),
    Z_Order_Error(3222, "The stacking order is wrong."),
    Server_Not_Exist(4001, "The server does not exist."),
    /**
     * 5101 to 5126 concern persons, their faces, their vehicles and the user's right to maintain
     * each kind of person data.
     */
    PERSON_MAX_COUNT(5101, "The number of persons has reached the licensed maximum."),
    THIRD_PERSON_MAX_NUM(5102, "The number of third-party persons has reached the licensed maximum."),
    CARD_NUM_REPEAT(5103, "The card number is already in use."),
    AUTHORITY_TASK_OVER_LIMIT(5104, "Too many authority tasks are waiting; try again later."),
    PART_OF_PASSAGE_RULE_NOT_EXIST(5105, "Some of the passage rules do not exist."),
    CAR_PLATENO_EMPTY(5106, "The plate number is missing."),
    ERROR_CAR_EXIST_REPEAT(5107, "The plate number already belongs to another person."),
    PERSON_HOUSE_HOLDER_EXISTS(5108, "The room already has a householder."),
    /**
     * The _PRO and _EXPRESS pairs, and CAR_MAX_NUM 5115 to 5118, share one message each. Only the
     * code tells them apart, so callers must branch on getCode, not getDesc.
     */
    SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_PRO(5109, "The face repository has reached its maximum number of persons."),
    SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_EXPRESS(5110, "The face repository has reached its maximum number of persons."),
    ALL_FACE_REPOSITORY_PERSON_MAX_COUNT_PRO(5111, "The face repositories have reached their maximum number of persons."),
    ALL_FACE_REPOSITORY_PERSON_MAX_COUNT_EXPRESS(5112, "The face repositories have reached their maximum number of persons."),
    PERSON_FACE_SIZE_OVER_LIMIT(5113, "The face picture is too large."),
    PERSON_PICTURE_PIXEL_INVALID(5114, "The face picture has too many pixels."),
    CAR_MAX_NUM_PRO(5115, "The number of vehicles has reached the maximum."),
    CAR_MAX_NUM_EXPRESS(5116, "The number of vehicles has reached the maximum."),
    CAR_MAX_NUM_Linux(5117, "The number of vehicles has reached the maximum."),
    CAR_MAX_NUM_4004S2(5118, "The number of vehicles has reached the maximum."),
    PERSON_INFO_EXPORT_FAILED(5119, "The persons could not be exported."),
    RULE_DIRECT_BINDING_PERSON_COUNT_MAX(5120, "A passage rule has reached its maximum of directly bound persons."),
    CERTIFICATES_NO_PERMISSION(5121, "The user may not maintain credentials."),
    VEHICLE_NO_PERMISSION(5122, "The user may not maintain vehicles."),
    VIDEO_NO_PERMISSION(5123, "The user may not maintain video intercom."),
    ACCESS_NO_PERMISSION(5124, "The user may not maintain access control."),
    FACE_NO_PERMISSION(5125, "The user may not maintain face monitoring."),
    PARKING_LOT_NO_PERMISSION(5126, "The user may not maintain parking lots."),
    /**
     * 52xx holds a person id clash, the mail errors and the generic Failed code 5205.
     */
    CARD_PERSON_ID_EXISTS(5201, "The person id is already in use."),
    EMAIL_SEND_FAIL(5202, "The mail could not be sent."),
    Email_Error(5203, "The mail has no receiver, subject or text."),
    Error_Mail_NOT_OPEN(5204, "Sending mails is switched off."),
    Failed(5205, "The operation failed."),
    /**
     * 61xx covers passage rules, their persons, points and groups, and the anti-passback and
     * interlock limits.
     */
    HAS_REISSUE_TASK_RUNNING(6101, "Authority of passage rules is being issued; try again later."),
    PASSAGE_RULE_REQUIRED_PARAMETER_ERROR(6102, "The rule name, point type, rule type or time template of the passage rule is missing."),
    TIME_TEMPLATE_NOT_EXIST_ERROR(6103, "The time template does not exist."),
    HOLIDAY_PLAN_NOT_EXIST(6104, "The holiday plan does not exist."),
    PASSAGE_RULE_COUNT_OVER_MAX(6105, "The number of passage rules has reached the licensed maximum."),
    PASSAGE_RULE_NAME_EXIST(6107, "A passage rule of that name exists."),
    PART_OF_PERSON_NOT_EXIST(6108, "Some of the persons do not exist."),
    PART_OF_ORG_IN_RULE_NOT_EXIST(6109, "Some of the organizations of the rule do not exist."),
    PASSAGE_RULE_DOOR_PERSON_MAX_COUNT(6110, "The door rules have reached the licensed maximum of persons."),
    PASSAGE_RULE_LIFT_PERSON_MAX_COUNT(6111, "The lift rules have reached the licensed maximum of persons."),
    HAS_BATCH_DELETE_PERSON_TASK_RUNNING(6112, "Some of the persons are being deleted."),
    PART_OF_POINT_IN_RULE_NOT_EXIST(6113, "Some of the points of the rule do not exist."),
    PART_OF_AREA_IN_RULE_NOT_EXIST(6114, "Some of the areas of the rule do not exist."),
    NOT_SELECT_POINT(6115, "The rule has no doors or groups selected."),
    MULTICARD_GROUP_NOT_SELECTED_ERROR(6116, "The multi-card rule has no person group selected."),
    POINT_READER_REPEAT(6117, "A door or reader is selected more than once."),
    PART_OF_POINT_HAS_CONFIG_SAME_TYPE_RULE(6118, "Some of the doors already have a rule of the same type."),
    FIRST_CARD_PERSON_TYPE_ERROR(6119, "First-card opening takes normal persons only."),
    PART_OF_PERSON_GROUP_IN_RULE_NOT_EXIST(6120, "Some of the person groups of the rule do not exist."),
    MULTICARD_PERSON_TYPE_NOT_SUPPORT(6121, "Multi-card opening takes no VIP or patrol persons."),
    PARAMETER_ILLEGAL(6122, "A parameter is not valid."),
    /**
     * The limits written in these messages (5 to 1440 minutes, 2 and 4 groups, 4 readers) are text
     * only. Nothing in this enum checks them, and changing one means editing the text here.
     */
    GLOBAL_ANTIPASS_RESTTIME_OVER_LIMIT(6123, "The anti-passback reset time must be 5 to 1440 minutes."),
    ANTIPASS_GROUP_LIMIT(6124, "An anti-passback route needs at least 2 groups."),
    GLOBAL_ANTI_PASS_BACK_OVER_LIMIT(6125, "The number of global anti-passback rules has reached its maximum."),
    GLOBAL_ANTI_PASS_BACK_GROUPS_OVER_LIMIT(6126, "A global anti-passback route takes at most 4 groups of at most 4 readers."),
    LOCAL_ANTI_PASS_BACK_OVER_LIMIT(6127, "A local anti-passback route takes at most 2 groups."),
    DEVICE_HAS_CONFIG_SAME_TYPE_RULE(6128, "The device already has a rule of the same type."),
    GLOBAL_INTER_DOOR_LOCK_OVER_LIMIT(6129, "The number of global interlock rules has reached its maximum."),
    PERSON_HAS_NOT_ISSUE_POINT(6130, "Some of the persons have no right to all of the doors."),
    /**
     * 5401 is declared last, after the 6100s. Inserting a constant anywhere but the end shifts the
     * ordinal() of each constant after it.
     */
    ATTENDANCE_QUERY_TIME_RANGE_ONE_MONTH(5401, "The attendance query may span at most two adjacent months.");

    private final int code;

    private final String desc;

    /**
     * Both fields are final and set once per constant, so a constant's code and text cannot change
     * at run time.
     */
    ReturnCode(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    /**
     * Decimal text of the code with no padding, e.g. "1001" for Param_Error and "0" for Success.
     */
    public String getCodeStr() {
        return String.valueOf(code);
    }

    /**
     * Returns the fixed text above whatever the caller's language.
     */
    public String getDesc() {
        return desc;
    }
}
