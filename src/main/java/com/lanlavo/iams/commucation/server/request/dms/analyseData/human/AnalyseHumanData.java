/*
 * Carries one human analysis result from a stream task, mapped from JSON through Gson
 * @SerializedName with unknown properties ignored, and converts it into a HumanStreamRecord
 * through buildRecord. buildRecord reads only this object's fields and the caller's service id,
 * and returns a new record on each call. Image URLs are tagged with the service id, capture time
 * becomes milliseconds, and human and face attributes are copied only when their blocks are
 * present. The task id, offset time, object type, vector and compliance fields have accessors but
 * buildRecord does not read them.
 */
package com.lanlavo.iams.commucation.server.request.dms.analyseData.human;

import com.lanlavo.commons.util.ChannelIdUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.iams.biz.videoAnalyse.bean.HumanStreamRecord;
import com.lanlavo.iams.commucation.server.handler.face.FaceInfoHandler;
import com.lanlavo.iams.commucation.server.request.dms.BoundingBoxInfo;
import com.lanlavo.iams.commucation.server.request.dms.VectorInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnalyseHumanData {

    @SerializedName("DevID")
    private String deviceCode;

    @SerializedName("chlSeq")
    private Integer channelSeq;

    @SerializedName("taskId")
    private Integer dmsTaskId;

    /**
     * Kept as a primitive long, so it reads 0 when the key is absent.
     */
    @SerializedName("PTS")
    private long offsetTime;

    @SerializedName("ObjectType")
    private String objectType;

    @SerializedName("SceneUrl")
    private String sceneUrl;

    @SerializedName("BodyUrl")
    private String bodyUrl;

    @SerializedName("FaceUrl")
    private String faceUrl;

    /**
     * Boxed and possibly null, but buildRecord unboxes it in captureTime * 1000L, so a record can
     * only be built when it is set; a null value throws NullPointerException there.
     */
    @SerializedName("CaptureTime")
    private Long captureTime;

    @SerializedName("FaceAttributes")
    private FaceAttribute faceAttributes;

    @SerializedName("HumanAttributes")
    private HumanAttribute humanAttributes;

    /**
     * This JSON key starts lower-case, unlike the capitalised keys around it, so the incoming
     * message must use exactly humanVectorInfo.
     */
    @SerializedName("humanVectorInfo")
    private VectorInfo vectorInfo;

    @SerializedName("CompliantMarkEnable")
    private Boolean compliantMarkEnable;

    @SerializedName("CompliantMode")
    private Integer compliantMode;

    @SerializedName("AlarmCompliance")
    private Integer alarmCompliance;

    @SerializedName("CompliantDetailType")
    private List<Integer> compliantDetailType;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public Integer getChannelSeq() {
        return channelSeq;
    }

    public void setChannelSeq(Integer channelSeq) {
        this.channelSeq = channelSeq;
    }

    public Integer getDmsTaskId() {
        return dmsTaskId;
    }

    public void setDmsTaskId(Integer dmsTaskId) {
        this.dmsTaskId = dmsTaskId;
    }

    public long getOffsetTime() {
        return offsetTime;
    }

    public void setOffsetTime(long offsetTime) {
        this.offsetTime = offsetTime;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getSceneUrl() {
        return sceneUrl;
    }

    public void setSceneUrl(String sceneUrl) {
        this.sceneUrl = sceneUrl;
    }

    public String getBodyUrl() {
        return bodyUrl;
    }

    public void setBodyUrl(String bodyUrl) {
        this.bodyUrl = bodyUrl;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public Long getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(Long captureTime) {
        this.captureTime = captureTime;
    }

    public FaceAttribute getFaceAttributes() {
        return faceAttributes;
    }

    public void setFaceAttributes(FaceAttribute faceAttributes) {
        this.faceAttributes = faceAttributes;
    }

    public HumanAttribute getHumanAttributes() {
        return humanAttributes;
    }

    public void setHumanAttributes(HumanAttribute humanAttributes) {
        this.humanAttributes = humanAttributes;
    }

    public VectorInfo getVectorInfo() {
        return vectorInfo;
    }

    public void setVectorInfo(VectorInfo vectorInfo) {
        this.vectorInfo = vectorInfo;
    }

    public Boolean getCompliantMarkEnable() {
        return compliantMarkEnable;
    }

    public void setCompliantMarkEnable(Boolean compliantMarkEnable) {
        this.compliantMarkEnable = compliantMarkEnable;
    }

    public Integer getCompliantMode() {
        return compliantMode;
    }

    public void setCompliantMode(Integer compliantMode) {
        this.compliantMode = compliantMode;
    }

    public Integer getAlarmCompliance() {
        return alarmCompliance;
    }

    public void setAlarmCompliance(Integer alarmCompliance) {
        this.alarmCompliance = alarmCompliance;
    }

    public List<Integer> getCompliantDetailType() {
        return compliantDetailType;
    }

    public void setCompliantDetailType(List<Integer> compliantDetailType) {
        this.compliantDetailType = compliantDetailType;
    }

    /**
     * Builds a new stream record; serviceId is used only to prefix the image URLs, and attribute
     * groups are copied only when their blocks are non-null.
     */
    public HumanStreamRecord buildRecord(String serviceId) {
        HumanStreamRecord record = new HumanStreamRecord();
        record.setDeviceCode(deviceCode);
        // The channel id is composed from device code and channel sequence with the fixed
        // arguments 1 and 0.
        record.setChannelId(ChannelIdUtils.toChannelId(deviceCode, 1, 0, channelSeq));
        // Seconds to milliseconds: 1700000000 becomes 1700000000000, stored both as a Date and as
        // the raw long.
        record.setCaptureTime(new Date(captureTime * 1000L));
        record.setCaptureTimeUtc(captureTime * 1000L);
        // For serviceId "svc" and faceUrl "a/b.jpg", the stored face URL is "@svc@a/b.jpg".
        String urlPrefix = "@" + serviceId + "@";
        // A URL that StringUtil reports as empty is stored as an empty string rather than null and
        // gets no prefix.
        record.setFaceImageUrl(StringUtil.isEmpty(faceUrl) ? "" : urlPrefix + faceUrl);
        record.setHumanImageUrl(StringUtil.isEmpty(bodyUrl) ? "" : urlPrefix + bodyUrl);
        record.setPictureUrl(StringUtil.isEmpty(sceneUrl) ? "" : urlPrefix + sceneUrl);
        if (null != this.getHumanAttributes()) {
            record.setCoat(this.getHumanAttributes().getCoat());
            record.setCoatColor(this.getHumanAttributes().getCoatColor());
            record.setTrousers(this.getHumanAttributes().getTrousers());
            record.setTrousersColor(this.getHumanAttributes().getTrousersColor());
            record.setHat(this.getHumanAttributes().getHat());
            record.setHatType(this.getHumanAttributes().getHatType());

            // Only bag presence is copied here; this record receives no bag type.
            record.setBag(this.getHumanAttributes().getBag());

            // The human box is copied only when the human attribute block carries one.
            BoundingBoxInfo box = this.getHumanAttributes().getBoundingBox();
            if (null != box) {
                record.setHumanImageTop(box.getTop());
                record.setHumanImageLeft(box.getLeft());
                record.setHumanImageBottom(box.getBottom());
                record.setHumanImageRight(box.getRight());
            }
        }
        if (null != this.getFaceAttributes()) {
            record.setGender(StringUtils.isBlank(String.valueOf(this.getFaceAttributes().getGender())) ? 0
                    : this.getFaceAttributes().getGender());
            // Emotion, glasses and the face box depend on a non-null, non-empty feature list;
            // without it none of them is set, even if a face box exists.
            if (null != this.getFaceAttributes().getFeature()
                    && !this.getFaceAttributes().getFeature().isEmpty()) {
                // 设置表情信息
                String emotion = FaceInfoHandler.getInstance().convertEmotion(this.getFaceAttributes().getFeature());
                // An empty converter result maps to null; any other value must parse as a decimal
                // integer, or Integer.parseInt throws NumberFormatException.
                record.setEmotion("".equals(emotion) ? null : Integer.parseInt(emotion));

                // 设置眼镜信息
                String glasses = FaceInfoHandler.getInstance().convertHumGlasses(this.getFaceAttributes().getGlass(),
                        this.getFaceAttributes().getFeature());
                // Glasses combine the glass value with the feature list, under the same
                // empty-to-null and parse rule.
                record.setGlasses(("".equals(glasses)) ? null : Integer.parseInt(glasses));
                BoundingBoxInfo box = this.getFaceAttributes().getBoundingBox();
                if (null != box) {
                    record.setFaceImageTop(box.getTop());
                    record.setFaceImageLeft(box.getLeft());
                    record.setFaceImageBottom(box.getBottom());
                    record.setFaceImageRight(box.getRight());
                }
            }

            // 设置胡子信息
            record.setBeard(this.getFaceAttributes().getBeard());
            // 设置口罩信息
            record.setMask(this.getFaceAttributes().getMask());
            // An age of -1 becomes null; every other value, including 0, is copied.
            record.setAge(this.getFaceAttributes().getAge() == -1 ? null : this.getFaceAttributes().getAge());
        }
        return record;
    }
}
