/*
 * Plain holder of one channel row, as returned by AccessControlChannelDao.getAccessControlChannels
 * in channel order.
 */
package com.lanlavo.obms.device.domain;

/**
 * A door channel of an access-control device with the ids of its readers (comma list).
 */
public class AccessControlChannel {

    private String channelId;

    private String deviceCode;

    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int channelSeq;

    /**
     * One string holds several reader ids. Callers split it on commas to get each one.
     */
    private String readId;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public int getChannelSeq() {
        return channelSeq;
    }

    public void setChannelSeq(int channelSeq) {
        this.channelSeq = channelSeq;
    }

    public String getReadId() {
        return readId;
    }

    public void setReadId(String readId) {
        this.readId = readId;
    }
}
