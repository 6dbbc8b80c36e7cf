/*
 * Pairs a channel id with the binding relations read for it; DeviceResourceBindingService fills
 * both fields.
 */
package com.lanlavo.iams.biz.device.bean;

import com.lanlavo.commons.bean.ChannelBindingRelation;
import java.util.List;

/**
 * The channels bound to a channel (e.g. cameras that film the same place).
 */
public class ChannelRelations {

    private String channelId;

    /**
     * Holds the mapper's list as returned, so it is empty when the channel has no bindings.
     */
    private List<ChannelBindingRelation> bindingChannels;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public List<ChannelBindingRelation> getBindingChannels() {
        return bindingChannels;
    }

    public void setBindingChannels(List<ChannelBindingRelation> bindingChannels) {
        this.bindingChannels = bindingChannels;
    }

}
