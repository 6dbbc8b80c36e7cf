/*
 * Holds the four device fields filled through the setters from the web service answer.
 * convertP2PDeviceInfo copies them unchanged, with the server type the caller names, into a new
 * P2PDeviceInfo, so a field the answer lacked stays null there too.
 */
package com.lanlavo.admin.biz.interfaces.response.p2p;

import com.lanlavo.admin.biz.device.bean.P2PDeviceInfo;
import com.lanlavo.admin.constants.P2PServerTypeEnum;

/**
 * The JSON the LC P2P web service answers for a device lookup.
 */
public class LcP2PDeviceInfoResponse {

    private String devSequence;

    private String devIp;

    private Integer devPort;

    private Integer onlineStatus;

    public void setDevSequence(String devSequence) {
        this.devSequence = devSequence;
    }

    public void setDevIp(String devIp) {
        this.devIp = devIp;
    }

    public void setDevPort(Integer devPort) {
        this.devPort = devPort;
    }

    public void setOnlineStatus(Integer onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public P2PDeviceInfo convertP2PDeviceInfo(P2PServerTypeEnum serverType) {
        return new P2PDeviceInfo(devSequence, devIp, devPort, onlineStatus, serverType);
    }
}
