package com.lanlavo.admin.commucation.server.notify.constants;

/**
 * Names of the messages sent to the servers.
 */
public enum Cms2ServiceMessageEnum {

    VMS_CONTROLMATRIX("vms.controlMatrix"),
    VMS_MATRIX_OPENWINDOWS("vms.matrixOpenWindows"),
    VMS_MATRIX_SETFISHEYEPARAM("vms.matrixSetFishEyeParam"),
    VMS_MATRIX_GETCURRENTTASK("vms.matrixGetCurrentTask"),
    /** Face records of a device's channels, one page at a time. */
    DMS_CMS_RETRIEVALSNAPINFO("cms.retrievalSnapInfo"),
    /** What the DMS knows of a face device. */
    DMS_CMS_GETFACEDEVICEINFO("cms.getFaceDeviceInfo");

    /**
     * The string that goes on the wire. Renaming a constant is harmless, but changing this text
     * changes the message the server receives.
     */
    private final String name;

    Cms2ServiceMessageEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
