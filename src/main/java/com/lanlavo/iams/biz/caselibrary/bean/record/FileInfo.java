/*
 * Carries one video of a case record as read back by CaseRecordMapper.queryVideoFiles: the record
 * it belongs to, its channel, its address and the time span it covers.
 */
package com.lanlavo.iams.biz.caselibrary.bean.record;

import java.util.Date;

/**
 * A video of a case record.
 */
public class FileInfo {

    /**
     * There is no case id or file kind here, so only the query's caseId and fileType filters tie a
     * result to them.
     */
    private Long recordId;

    private String channelId;

    private String url;

    private Date beginTime;

    private Date endTime;

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

}
