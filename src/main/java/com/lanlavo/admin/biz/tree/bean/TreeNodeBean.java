/*
 * Holds one node of the flat device tree as nothing but text: its id and name, its parent and
 * domain, and a long list of descriptive properties. Every field is a String with a plain getter
 * and setter and no checks, so a field stays null until set, and values such as isParent or online
 * are whatever text the caller stored.
 */
package com.lanlavo.admin.biz.tree.bean;

/**
 * A node (organization, device or channel) of the flat device tree.
 */
public class TreeNodeBean {

    /**
     * No field holds another TreeNodeBean, so nodes relate only through text values such as
     * parentId and parentName.
     */
    private String id;

    private String name;

    private String orgName;

    private String sn;

    /**
     * Held as text rather than boolean, so a check must compare strings and allow for null until
     * set.
     */
    private String isParent;

    private String nodeType;

    private String domainId;

    /**
     * Text, so if nodes are ordered by this field as Strings, "10" comes before "9".
     */
    private String sort;

    /**
     * Text here, while TreeNodeFilterCondition keeps sourceTypes as Integers, so matching a node
     * against that set needs a conversion, e.g. Integer.valueOf("2") gives 2.
     */
    private String sourceType;

    private String sourceId;

    private String associateId;

    private String parentId;

    private String parentName;

    /**
     * Text like TreeNodeFilterCondition.ip; nothing here checks its format.
     */
    private String ip;

    private String subType;

    private String category;

    private String manufacturer;

    private String deviceModel;

    private String online;

    /**
     * Text here, while FacePersonSearchInfo carries channelSeq as an Integer;
     * DeviceTreeService.valueToString turns such an Integer 5 into "5" and null into null.
     */
    private String channelSeq;

    private String channelType;

    private String channelRemoteType;

    private String cameraType;

    private String capability;

    /**
     * Text, while UnitType codes are Integers: String.valueOf(UnitType.LedPartition.getType())
     * gives "11" to compare with this field.
     */
    private String unitType;

    private String assistStream;

    private String decodeMode;

    private String parkingStatisticsMode;

    public String getId() {
        return id;
    }

    /**
     * Stores the value as given, null or empty included; no setter in this class validates or
     * trims.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getIsParent() {
        return isParent;
    }

    public void setIsParent(String isParent) {
        this.isParent = isParent;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getAssociateId() {
        return associateId;
    }

    public void setAssociateId(String associateId) {
        this.associateId = associateId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getChannelSeq() {
        return channelSeq;
    }

    public void setChannelSeq(String channelSeq) {
        this.channelSeq = channelSeq;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getChannelRemoteType() {
        return channelRemoteType;
    }

    public void setChannelRemoteType(String channelRemoteType) {
        this.channelRemoteType = channelRemoteType;
    }

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public String getCapability() {
        return capability;
    }

    public void setCapability(String capability) {
        this.capability = capability;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public String getAssistStream() {
        return assistStream;
    }

    public void setAssistStream(String assistStream) {
        this.assistStream = assistStream;
    }

    public String getDecodeMode() {
        return decodeMode;
    }

    public void setDecodeMode(String decodeMode) {
        this.decodeMode = decodeMode;
    }

    public String getParkingStatisticsMode() {
        return parkingStatisticsMode;
    }

    public void setParkingStatisticsMode(String parkingStatisticsMode) {
        this.parkingStatisticsMode = parkingStatisticsMode;
    }
}
