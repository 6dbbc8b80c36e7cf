/*
 * One face record from a device search, each field a wrapper type so a missing value stays null.
 * channelSeq matches the request's channelSeqs as Integers; unboxing a null similarity into an int
 * throws NullPointerException.
 */
package com.lanlavo.admin.commucation.server.response.dms;

/**
 * A face record found on a device.
 */
public class FacePersonSearchInfo {

    private Integer channelSeq;

    private Integer similarity;

    private Long captureTime;

    private String imageUrl;

    public Integer getChannelSeq() {
        return channelSeq;
    }

    public void setChannelSeq(Integer channelSeq) {
        this.channelSeq = channelSeq;
    }

    public Integer getSimilarity() {
        return similarity;
    }

    public void setSimilarity(Integer similarity) {
        this.similarity = similarity;
    }

    public Long getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(Long captureTime) {
        this.captureTime = captureTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
