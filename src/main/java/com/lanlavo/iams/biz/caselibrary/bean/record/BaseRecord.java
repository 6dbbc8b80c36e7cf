/*
 * Holds the fields shared by every kind of case record and builds the CaseRecordFile entries that
 * tie a record's pictures and videos to its case. assembleRecordVideoFile makes one video entry
 * per given channel, spanning ten seconds either side of captureTime. imageFile makes at most one
 * picture entry from a url, and NonVehicleRecord and NonVehicleFace call it with their own file
 * kind. Both methods copy the case id and record id, so set those first; otherwise the entries
 * carry nulls.
 */
package com.lanlavo.iams.biz.caselibrary.bean.record;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * What every case record has.
 */
public class BaseRecord {

    private Long id;

    private Long caseId;

    private Long sourceRecordId;

    private String recordSource;

    private Integer recordStatus;

    private String channelId;

    private Date captureTime;

    /**
     * Seconds of video kept before and after the record's time.
     */
    private static final int VIDEO_SECONDS = 10;

    /**
     * One video file per channel, around the record's time.
     */
    public static Collection<CaseRecordFile> assembleRecordVideoFile(BaseRecord record, Long userId, List<String> channelIds, int fileType) {
        // An empty channel list gives an empty result, and a null captureTime throws
        // NullPointerException at the first channel. For example, a capture at 12:00:00 gives each
        // channel a clip from 11:59:50 to 12:00:10.
        List<CaseRecordFile> files = new ArrayList<>();
        for (String channelId : channelIds) {
            CaseRecordFile file = new CaseRecordFile();
            file.setCaseId(record.getCaseId());
            file.setRecordId(record.getId());
            file.setFileType(fileType);
            file.setMediaType(CaseRecordFile.VIDEO);
            file.setChannelId(channelId);
            // The 1000L widens the product to long, so the offset is 10000 ms.
            file.setBeginTime(new Date(record.getCaptureTime().getTime() - VIDEO_SECONDS * 1000L));
            file.setEndTime(new Date(record.getCaptureTime().getTime() + VIDEO_SECONDS * 1000L));
            file.setUserId(userId);
            files.add(file);
        }
        return files;
    }

    /**
     * A picture file of a record, or none when the url is blank.
     */
    static List<CaseRecordFile> imageFile(Long caseId, Long recordId, int fileType, String url, Long userId) {
        List<CaseRecordFile> files = new ArrayList<>();
        // A null or whitespace-only url gives an empty list. The list is always a new ArrayList,
        // so callers such as NonVehicleRecord can addAll onto it.
        if (url != null && !url.isBlank()) {
            CaseRecordFile file = new CaseRecordFile();
            file.setCaseId(caseId);
            file.setRecordId(recordId);
            file.setFileType(fileType);
            file.setMediaType(CaseRecordFile.IMAGE);
            file.setUrl(url);
            file.setUserId(userId);
            files.add(file);
        }
        return files;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCaseId() {
        return caseId;
    }

    public void setCaseId(Long caseId) {
        this.caseId = caseId;
    }

    public Long getSourceRecordId() {
        return sourceRecordId;
    }

    public void setSourceRecordId(Long sourceRecordId) {
        this.sourceRecordId = sourceRecordId;
    }

    public String getRecordSource() {
        return recordSource;
    }

    public void setRecordSource(String recordSource) {
        this.recordSource = recordSource;
    }

    public Integer getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public Date getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(Date captureTime) {
        this.captureTime = captureTime;
    }

}
