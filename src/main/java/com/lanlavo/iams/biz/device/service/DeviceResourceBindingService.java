/*
 * Builds a ChannelRelations for a channel from its stored binding relations.
 */
package com.lanlavo.iams.biz.device.service;

import com.lanlavo.iams.biz.device.bean.ChannelRelations;
import com.lanlavo.iams.biz.device.mapper.DeviceResourceBindingMapper;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

@Service
public class DeviceResourceBindingService {

    @Resource
    private DeviceResourceBindingMapper deviceResourceBindingMapper;

    /**
     * Always returns a new object that echoes the given channelId, even when nothing is bound; a
     * null id goes to the mapper unchecked.
     */
    public ChannelRelations getChannelRelationsByChannelId(String channelId) {
        ChannelRelations relations = new ChannelRelations();
        relations.setChannelId(channelId);
        relations.setBindingChannels(deviceResourceBindingMapper.getBindingChannels(channelId));
        return relations;
    }
}
