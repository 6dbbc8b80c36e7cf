package com.lanlavo.admin.commucation.server.response.dms;

/**
 * What the DMS tells of a face device; asynPush "1" when the device delivers search results asynchronously.
 */
public class DMSFaceDeviceInfo {

    /**
     * Held as a string, so compare it with "1", not a number.
     */
    private String asynPush;

    public String getAsynPush() {
        return asynPush;
    }
}
