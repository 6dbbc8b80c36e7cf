package com.lanlavo.admin.commucation.server.notify.constants;

/**
 * Names of the messages sent to the servers.
 */
public enum Cms2ServiceMessageEnum {

    VMS_CONTROLMATRIX("vms.controlMatrix"),
    VMS_MATRIX_OPENWINDOWS("vms.matrixOpenWindows"),
    VMS_MATRIX_SETFISHEYEPARAM("vms.matrixSetFishEyeParam"),
    VMS_MATRIX_GETCURRENTTASK("vms.matrixGetCurrentTask");

    private final String name;

    Cms2ServiceMessageEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
