/*
 * Holds one human-detection message, with JSON keys mapped to fields through Gson @SerializedName
 * and unknown properties ignored by Jackson, and turns it into two downstream objects.
 * getHumanFeature builds a HumanFeature with the channel, image URLs, capture time in milliseconds
 * and the compressed feature vector. getHumanRecord builds a HumanRecordBean with the same
 * identity data plus clothing, bag, face and bounding-box attributes. Both converters read only
 * this object's fields and return a new object on each call, so they can be called in any order
 * and repeatedly. The is* predicates answer attribute checks without the caller testing the
 * attribute blocks for null.
 */
package com.lanlavo.iams.commucation.server.request.dms;

import com.lanlavo.commons.util.ChannelIdUtils;
import com.lanlavo.iams.biz.featureanalyse.PlatFeatureQueryTask;
import com.lanlavo.iams.biz.featureanalyse.bean.HumanFeature;
import com.lanlavo.iams.biz.videoAnalyse.bean.HumanRecordBean;
import com.lanlavo.iams.commucation.convert.JsonFormat;
import com.lanlavo.iams.commucation.server.handler.face.FaceInfoHandler;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HumanDataInfo implements JsonFormat{
	
	@SerializedName("DevID")
	private String deviceCode;
	
	@SerializedName("chlSeq")
	private int channelSeq;
	
	@SerializedName("ObjectType")
	private int objectType;
	
	@SerializedName("FaceUrl")
	private String faceImageUrl;
	
	@SerializedName("BodyUrl")
	private String humanImageUrl;
	
	@SerializedName("SceneUrl")
	private String pictureUrl;
	
	/**
	 * Both converters multiply this by 1000 before use, so it is read as seconds; for example,
	 * 1700000000 becomes 1700000000000 milliseconds.
	 */
	@SerializedName("CaptureTime")
	private long captureTime;
	
	@SerializedName("FaceAttributes")
	private HumanFaceAttrInfo faceAttributes;
	
	@SerializedName("HumanAttributes")
	private HumanAttrInfo humanAttributes;
	
	@SerializedName("HumanVectorInfo")
	private VectorInfo humanVectorInfo;
	
	/**
	 * The compliance fields, detect mode and object type are carried as received and exposed
	 * through accessors, but neither converter copies them.
	 */
	@SerializedName("CompliantMarkEnable")
    private boolean compliantMarkEnable;
	
	@SerializedName("AlarmCompliance")
    private Integer compliantMark;
	
	@SerializedName("CompliantDetailType")
    private List<Integer> compliantTypes;
	
	@SerializedName("DetectMode")
	private int detectMode;
	
	/**
	 * Direction is boxed, so it stays null when the key is absent, and getHumanRecord passes it on
	 * unchanged.
	 */
	@SerializedName("directionStatsResult")
	private Integer direction;
	
	@SerializedName("eventUuidStr")
	private String eventId;
	
	private Boolean isRestoreEvent;
	
	
	
	
	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public Boolean isRestoreEvent() {
		return isRestoreEvent;
	}

	public void setIsRestoreEvent(Boolean isRestoreEvent) {
		this.isRestoreEvent = isRestoreEvent;
	}

	/**
	 * Copies channel, image URLs and capture time into a new HumanFeature; the vector fields are
	 * set only when a vector block is present, otherwise they keep HumanFeature's own defaults.
	 */
	public HumanFeature getHumanFeature(){
		HumanFeature feature = new HumanFeature();
		// The channel id is composed from device code and channel sequence with the fixed
		// arguments 1 and 0; getHumanRecord makes the same call, so both outputs of one message
		// share one channel id.
		feature.setChannelId(ChannelIdUtils.toChannelId(this.getDeviceCode(), 1, 0, this.getChannelSeq()));
		feature.setHumanImageUrl(this.getHumanImageUrl());
		feature.setFaceImageUrl(this.getFaceImageUrl());
		feature.setPictureUrl(this.getPictureUrl());
		// Seconds to milliseconds: a value of 1700000000 is stored as 1700000000000.
		feature.setCaptureTime(this.getCaptureTime() * 1000L);
		if (null != this.getHumanVectorInfo()) {
			// The raw vector goes through featureCompress, and the returned bytes are stored
			// together with the vector's version so the two travel as a pair.
			byte[] bytes = PlatFeatureQueryTask.featureCompress(this.getHumanVectorInfo().getVector());
			feature.setFeatureVector(bytes);
			feature.setFeatureVersion(this.getHumanVectorInfo().getVersion());
		}
		feature.setEventId(getEventId());
		feature.setRestoreEvent(isRestoreEvent());
		return feature;
	}
	
	/**
	 * Builds a new HumanRecordBean; each attribute group is optional and is copied only when its
	 * block is non-null, leaving the bean's field as constructed otherwise.
	 */
	public HumanRecordBean getHumanRecord(){
		HumanRecordBean record = new HumanRecordBean();
		record.setDeviceCode(this.getDeviceCode());
		record.setChannelSeq(this.getChannelSeq());
		record.setChannelId(ChannelIdUtils.toChannelId(this.getDeviceCode(), 1, 0, this.getChannelSeq()));
		record.setHumanImageUrl(this.getHumanImageUrl());
		record.setPictureUrl(this.getPictureUrl());
		record.setFaceImageUrl(this.getFaceImageUrl());
		// The same instant is stored twice, as a Date and as raw milliseconds, both derived from
		// the seconds value.
		record.setCaptureTime(new Date(this.getCaptureTime() * 1000L));
		record.setCaptureTimeUtc(this.getCaptureTime() * 1000L);
		record.setDirection(this.getDirection());
		if (null != this.getHumanAttributes()) {
			record.setCoat(this.getHumanAttributes().getCoat());
			record.setCoatColor(this.getHumanAttributes().getCoatColor());
			record.setTrousers(this.getHumanAttributes().getTrousers());
			record.setTrousersColor(this.getHumanAttributes().getTrousersColor());
			record.setHat(this.getHumanAttributes().getHat());
			record.setHatType(this.getHumanAttributes().getHatType());
			
			record.setBag(this.getHumanAttributes().getBag());
			record.setBagType(this.getHumanAttributes().getBagType());
			
			// The human box is copied only when the human attribute block carries one; the face
			// box is handled separately below.
			BoundingBoxInfo box = this.getHumanAttributes().getBoundingBox();
			if (null != box) {
				record.setHumanImageTop(box.getTop());
				record.setHumanImageLeft(box.getLeft());
				record.setHumanImageBottom(box.getBottom());
				record.setHumanImageRight(box.getRight());
			}
		}
		if (null != this.getFaceAttributes()) {
			record.setGender(StringUtils.isBlank(String.valueOf(this.getFaceAttributes().getGender())) ? 0:this.getFaceAttributes().getGender());
			
			// Emotion, glasses and the face box all depend on the feature list: when it is null or
			// empty none of them is set, even if a face bounding box exists.
			if(null!=this.getFaceAttributes().getFeature() && !this.getFaceAttributes().getFeature().isEmpty()){
				// 设置表情信息
				String emotion = FaceInfoHandler.getInstance().convertEmotion(this.getFaceAttributes().getFeature());
				// An empty string from the converter maps to null; anything else must be a decimal
				// integer, or Integer.parseInt throws NumberFormatException.
				record.setEmotion("".equals(emotion)?null:Integer.parseInt(emotion));
				
				// 设置眼镜信息
				String glasses = FaceInfoHandler.getInstance().convertHumGlasses(this.getFaceAttributes().getGlass(),this.getFaceAttributes().getFeature());
				// Glasses are derived from both the glass value and the feature list, with the
				// same empty-to-null and parse rule as emotion.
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
			// An age of -1 is stored as null; any other value, including 0, is copied as is.
			record.setAge(this.getFaceAttributes().getAge() == -1 ? null : this.getFaceAttributes().getAge());
		}
		record.setEventId(getEventId());
		record.setRestoreEvent(isRestoreEvent());
		return record;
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

	public int getObjectType() {
		return objectType;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public String getHumanImageUrl() {
		return humanImageUrl;
	}

	public void setHumanImageUrl(String humanImageUrl) {
		this.humanImageUrl = humanImageUrl;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getFaceImageUrl() {
		return faceImageUrl;
	}

	public void setFaceImageUrl(String faceImageUrl) {
		this.faceImageUrl = faceImageUrl;
	}

	public long getCaptureTime() {
		return captureTime;
	}

	public void setCaptureTime(long captureTime) {
		this.captureTime = captureTime;
	}

	public HumanFaceAttrInfo getFaceAttributes() {
		return faceAttributes;
	}

	public void setFaceAttributes(HumanFaceAttrInfo faceAttributes) {
		this.faceAttributes = faceAttributes;
	}

	public HumanAttrInfo getHumanAttributes() {
		return humanAttributes;
	}

	public void setHumanAttributes(HumanAttrInfo humanAttributes) {
		this.humanAttributes = humanAttributes;
	}

	/**
	 * Each predicate returns false when its attribute block is null and otherwise delegates to
	 * that block, so absence reads as "no".
	 */
	public boolean isWithSafetyHat() {
		return humanAttributes != null && humanAttributes.isWithSafetyHat();
	}

	public boolean isWithVest() {
		return humanAttributes != null && humanAttributes.isWithVest();
	}

	/**
	 * The mask and glass checks read the face block; the hat, vest, helmet and bag checks read the
	 * human block.
	 */
	public boolean isWithMask() {
		return faceAttributes != null && faceAttributes.isWithMask();
	}

	public boolean isWithoutMask() {
		return faceAttributes != null && faceAttributes.isWithoutMask();
	}

	public boolean isWithGlass() {
		return faceAttributes != null && faceAttributes.isWithGlass();
	}

	public boolean isNotWithGlass() {
		return faceAttributes != null && faceAttributes.isNotWithGlass();
	}

	public boolean isWithHat() {
		return humanAttributes != null && humanAttributes.isWithHat();
	}

	public boolean isWithHelmet() {
		return humanAttributes != null && humanAttributes.isWithHelmet();
	}

	public boolean isCarryBag() {
		return humanAttributes != null && humanAttributes.isCarryBag();
	}

	public boolean isShoulderBag() {
		return humanAttributes != null && humanAttributes.isShoulderBag();
	}

	public boolean isCompliantMarkEnable() {
		return compliantMarkEnable;
	}

	public void setCompliantMarkEnable(boolean compliantMarkEnable) {
		this.compliantMarkEnable = compliantMarkEnable;
	}

	public Integer getCompliantMark() {
		return compliantMark;
	}

	public void setCompliantMark(Integer compliantMark) {
		this.compliantMark = compliantMark;
	}

	public List<Integer> getCompliantTypes() {
		return compliantTypes;
	}

	public void setCompliantTypes(List<Integer> compliantTypes) {
		this.compliantTypes = compliantTypes;
	}

	public VectorInfo getHumanVectorInfo() {
		return humanVectorInfo;
	}

	public void setHumanVectorInfo(VectorInfo humanVectorInfo) {
		this.humanVectorInfo = humanVectorInfo;
	}

	public int getDetectMode() {
		return detectMode;
	}

	public void setDetectMode(int detectMode) {
		this.detectMode = detectMode;
	}

	public Integer getDirection() {
		return direction;
	}

	public void setDirection(Integer direction) {
		this.direction = direction;
	}

	@Override
	public String toString() {
		// Only device, channel, object type, the three URLs, capture time and the two attribute
		// blocks are printed; vector, compliance, direction and event fields do not appear.
		StringBuilder builder = new StringBuilder();
		builder.append("HumanDataInfo [deviceCode=");
		builder.append(deviceCode);
		builder.append(", channelSeq=");
		builder.append(channelSeq);
		builder.append(", objectType=");
		builder.append(objectType);
		builder.append(", faceImageUrl=");
		builder.append(faceImageUrl);
		builder.append(", humanImageUrl=");
		builder.append(humanImageUrl);
		builder.append(", pictureUrl=");
		builder.append(pictureUrl);
		builder.append(", captureTime=");
		builder.append(captureTime);
		builder.append(", faceAttributes=");
		builder.append(faceAttributes);
		builder.append(", humanAttributes=");
		builder.append(humanAttributes);
		builder.append("]");
		return builder.toString();
	}

}
