/*
 * Holds fourteen lists of text codes, named for device attributes, channel attributes and resource
 * types. Each list is null when the client leaves it out. The class does no parsing or checking of
 * the codes. Getters return the stored lists, not copies, so changing a returned list changes this
 * condition.
 */
package com.lanlavo.admin.restapi.api.v1s1.tree.xo;

import java.util.List;

/**
 * One alternative of the resource filter of a tree request. A channel capability entry is a code, or codes joined by commas that must all be present.
 */
public class ResourceConditionXo {

    private List<String> deviceCategories;

    private List<String> deviceTypes;

    private List<String> deviceCapabilities;

    private List<String> protocolTypes;

    private List<String> sourceTypes;

    /**
     * DeviceInfoUtil.getLoginTypes takes add types in this same List<String> form: it parses each
     * entry as an int, reads a non-number as -1, and collects the login type of every add type
     * whose code matches.
     */
    private List<String> addTypes;

    private List<String> cameraTypes;

    /**
     * Unit types are held as text, while DeviceTreeUtil.buildChannel tests a channel's unit type
     * as an Integer against a Set<Integer>. The text "1" and the number 1 are not equal there, so
     * these entries must be converted before such a test.
     */
    private List<String> unitTypes;

    private List<String> channelSubtypes;

    private List<String> channelRemoteTypes;

    private List<String> channelTypes;

    /**
     * Entries are kept exactly as sent. Nothing here splits the comma-joined ones or trims spaces
     * around the commas, so that is left to whatever reads them.
     */
    private List<String> channelCapabilities;

    private List<String> inputAlarmTypes;

    private List<String> resourceTypes;

    public List<String> getDeviceCategories() {
        return deviceCategories;
    }

    public void setDeviceCategories(List<String> deviceCategories) {
        this.deviceCategories = deviceCategories;
    }

    public List<String> getDeviceTypes() {
        return deviceTypes;
    }

    public void setDeviceTypes(List<String> deviceTypes) {
        this.deviceTypes = deviceTypes;
    }

    public List<String> getDeviceCapabilities() {
        return deviceCapabilities;
    }

    public void setDeviceCapabilities(List<String> deviceCapabilities) {
        this.deviceCapabilities = deviceCapabilities;
    }

    public List<String> getProtocolTypes() {
        return protocolTypes;
    }

    public void setProtocolTypes(List<String> protocolTypes) {
        this.protocolTypes = protocolTypes;
    }

    public List<String> getSourceTypes() {
        return sourceTypes;
    }

    public void setSourceTypes(List<String> sourceTypes) {
        this.sourceTypes = sourceTypes;
    }

    public List<String> getAddTypes() {
        return addTypes;
    }

    public void setAddTypes(List<String> addTypes) {
        this.addTypes = addTypes;
    }

    public List<String> getCameraTypes() {
        return cameraTypes;
    }

    public void setCameraTypes(List<String> cameraTypes) {
        this.cameraTypes = cameraTypes;
    }

    public List<String> getUnitTypes() {
        return unitTypes;
    }

    public void setUnitTypes(List<String> unitTypes) {
        this.unitTypes = unitTypes;
    }

    public List<String> getChannelSubtypes() {
        return channelSubtypes;
    }

    public void setChannelSubtypes(List<String> channelSubtypes) {
        this.channelSubtypes = channelSubtypes;
    }

    public List<String> getChannelRemoteTypes() {
        return channelRemoteTypes;
    }

    public void setChannelRemoteTypes(List<String> channelRemoteTypes) {
        this.channelRemoteTypes = channelRemoteTypes;
    }

    public List<String> getChannelTypes() {
        return channelTypes;
    }

    public void setChannelTypes(List<String> channelTypes) {
        this.channelTypes = channelTypes;
    }

    public List<String> getChannelCapabilities() {
        return channelCapabilities;
    }

    public void setChannelCapabilities(List<String> channelCapabilities) {
        this.channelCapabilities = channelCapabilities;
    }

    public List<String> getInputAlarmTypes() {
        return inputAlarmTypes;
    }

    public void setInputAlarmTypes(List<String> inputAlarmTypes) {
        this.inputAlarmTypes = inputAlarmTypes;
    }

    public List<String> getResourceTypes() {
        return resourceTypes;
    }

    public void setResourceTypes(List<String> resourceTypes) {
        this.resourceTypes = resourceTypes;
    }
}
