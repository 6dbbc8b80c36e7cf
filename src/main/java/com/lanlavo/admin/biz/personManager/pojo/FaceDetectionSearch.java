/*
 * One face search hit, filled in a single convert call: four fields come from the
 * FacePersonSearchInfo and four from the caller. There are no setters, so convert is the only
 * method that fills it.
 */
package com.lanlavo.admin.biz.personManager.pojo;

import com.lanlavo.admin.commucation.server.response.dms.FacePersonSearchInfo;

/**
 * A face record found by a face search task.
 */
public class FaceDetectionSearch {

    private String deviceCode;

    private Integer channelSeq;

    private Integer similarity;

    private Long captureTime;

    private String imageUrl;

    /**
     * A primitive int, so it reads 0 before convert while the other fields read null.
     */
    private int process;

    private String session;

    private String vid;

    public String getDeviceCode() {
        return deviceCode;
    }

    public Integer getChannelSeq() {
        return channelSeq;
    }

    public Integer getSimilarity() {
        return similarity;
    }

    public Long getCaptureTime() {
        return captureTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getProcess() {
        return process;
    }

    public String getSession() {
        return session;
    }

    public String getVid() {
        return vid;
    }

    /**
     * info must not be null, since every copied value is read from it.
     */
    public void convert(String deviceCode, FacePersonSearchInfo info, int process, String session, String vid) {
        this.deviceCode = deviceCode;
        this.channelSeq = info.getChannelSeq();
        this.similarity = info.getSimilarity();
        this.captureTime = info.getCaptureTime();
        this.imageUrl = info.getImageUrl();
        this.process = process;
        this.session = session;
        this.vid = vid;
    }
}
