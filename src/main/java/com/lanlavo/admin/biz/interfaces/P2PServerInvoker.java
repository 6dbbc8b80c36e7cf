/*
 * Base for clients of one kind of P2P server. The constructor stores the host, port and key pair
 * for subclasses, and one RestTemplate, built with the instance, serves every call a subclass
 * makes through getRestTemplate. Each subclass names its server type and turns a serial number
 * into a P2PDeviceInfo.
 */
package com.lanlavo.admin.biz.interfaces;

import com.lanlavo.admin.biz.device.bean.P2PDeviceInfo;
import com.lanlavo.admin.constants.P2PServerTypeEnum;

import org.springframework.web.client.RestTemplate;

/**
 * Calls one kind of P2P server to look devices up by serial number.
 */
public abstract class P2PServerInvoker {

    protected String serverIp;

    protected String serverPort;

    protected String accessKey;

    protected String secretKey;

    private final RestTemplate restTemplate = new RestTemplate();

    protected P2PServerInvoker(String serverIp, String serverPort, String accessKey, String secretKey) {
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    public abstract P2PServerTypeEnum getServerType();

    public abstract P2PDeviceInfo getP2PDeviceInfo(String sn);

    protected RestTemplate getRestTemplate() {
        return restTemplate;
    }
}
