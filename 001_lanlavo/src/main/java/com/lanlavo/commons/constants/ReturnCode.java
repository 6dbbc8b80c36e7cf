package com.lanlavo.commons.constants;

/**
 * Result codes of the REST answers.
 */
public enum ReturnCode {

    Success(0, "Success."),
    Param_Error(1001, "Parameter error."),
    User_NOT_Login(1002, "The user is not signed in."),
    TREE_NODE_SIZE_EXCEEDED(2001, "Too many tree nodes match; narrow the search."),
    Field_Data_Value_Null(1003, "The data is missing."),
    Field_Data_Value_Error(1004, "A field has a wrong value."),
    Communication_Error(1005, "The server did not answer."),
    Service_Data_Error(1006, "The server answered with wrong data."),
    DEVICE_NOT_EXIST(3001, "The device does not exist."),
    Device_Not_Exist(3001, "The device does not exist."),
    DEVICE_IS_OFFLINE(3002, "The device is offline."),
    User_Role_Dev_Not_Exist(3003, "The user has no right to the device."),
    DEVICE_NET_WORK_NOT_EXIST(3004, "The device's network is not configured."),
    Device_Code_Null(3005, "The device code is missing."),
    VMS_Not_Ready(3101, "The video wall server is not connected."),
    VMS_Get_Current_Task_Error(3102, "The video wall server could not give its current tasks."),
    Position_Info_Null(3201, "The position is missing."),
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
    ATTENDANCE_QUERY_TIME_RANGE_ONE_MONTH(5401, "The attendance query may span at most two adjacent months.");

    private final int code;

    private final String desc;

    ReturnCode(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getCodeStr() {
        return String.valueOf(code);
    }

    public String getDesc() {
        return desc;
    }
}
