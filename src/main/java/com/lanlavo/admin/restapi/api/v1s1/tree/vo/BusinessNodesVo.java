/*
 * Collects the organization, device and channel nodes a device tree search finds. The device and
 * channel lists can grow across calls to addDevices and addChannels, while organizations are only
 * set whole. checkNodeSizeExceeded also counts channels nested inside devices.
 */
package com.lanlavo.admin.restapi.api.v1s1.tree.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Nodes found by a search of the device tree.
 */
public class BusinessNodesVo {

    private List<OrgNodeVo> organizations;

    private List<DeviceNodeVo> devices;

    private List<ChannelNodeVo> channels;

    public List<OrgNodeVo> getOrganizations() {
        return organizations;
    }

    public void setOrganizations(List<OrgNodeVo> organizations) {
        this.organizations = organizations;
    }

    public List<DeviceNodeVo> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceNodeVo> devices) {
        this.devices = devices;
    }

    public List<ChannelNodeVo> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelNodeVo> channels) {
        this.channels = channels;
    }
    /**
     * Most nodes (organizations, devices and channels, also those within devices) a search may find.
     */
    public static final int MAX_NODE_SIZE = 1000;

    /**
     * Creates the list on first use, and the given list must not be null, since addAll reads it.
     */
    public void addDevices(List<DeviceNodeVo> deviceNodes) {
        if (devices == null) {
            devices = new ArrayList<>();
        }
        devices.addAll(deviceNodes);
    }

    public void addChannels(List<ChannelNodeVo> channelNodes) {
        if (channels == null) {
            channels = new ArrayList<>();
        }
        channels.addAll(channelNodes);
    }

    /**
     * True when more than MAX_NODE_SIZE nodes were found.
     */
    public boolean checkNodeSizeExceeded() {
        int size = (organizations == null ? 0 : organizations.size()) + (channels == null ? 0 : channels.size());
        if (devices != null) {
            for (DeviceNodeVo device : devices) {
                // Each device counts once plus its own channels. For example, 2 organizations, 3
                // channels and two devices with 4 and no channels give 2+3+5+1 = 11.
                size += 1 + (device.getChannels() == null ? 0 : device.getChannels().size());
            }
        }
        // Strictly greater, so exactly 1000 nodes still passes.
        return size > MAX_NODE_SIZE;
    }
}
