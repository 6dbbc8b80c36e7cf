package com.lanlavo.commons.bean;

/**
 * A channel bound to another channel.
 */
public class ChannelBindingRelation {

    /**
     * Only the channel id is kept here; nothing names the channel it is bound to.
     */
    private String channelId;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
