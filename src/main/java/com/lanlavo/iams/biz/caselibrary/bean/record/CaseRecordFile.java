/*
 * Describes one file attached to a case record: either a picture with a url, or a video of one
 * channel between beginTime and endTime. mediaType holds IMAGE or VIDEO and tells which of those
 * fields apply. BaseRecord fills whole entries for new records, while CaseUtil.getCaseRecordFile
 * builds entries with only caseId, recordId and fileType for records being removed.
 */
package com.lanlavo.iams.biz.caselibrary.bean.record;

import java.util.Date;

/**
 * A file of a case record: a picture, or the video of a channel around the record's time.
 * fileType is the record kind (0 = non-vehicle record, 7 = non-vehicle face).
 */
public class CaseRecordFile {

    private Long caseId;

    private Long recordId;

    /**
     * A primitive int, so an unset file reads 0, the same as the non-vehicle record kind.
     */
    private int fileType;

    private String mediaType;

    /**
     * Set only on pictures; video entries leave it null and carry channelId and the time window
     * instead.
     */
    private String url;

    private String channelId;

    private Date beginTime;

    private Date endTime;

    private Long userId;

    public static final String IMAGE = "image";

    public static final String VIDEO = "video";

    public Long getCaseId() {
        return caseId;
    }

    public void setCaseId(Long caseId) {
        this.caseId = caseId;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

}
