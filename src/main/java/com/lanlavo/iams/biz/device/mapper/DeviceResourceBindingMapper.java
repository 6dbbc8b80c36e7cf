/*
 * Reads the binding relations of one channel by its id; DeviceResourceBindingService wraps the
 * result in ChannelRelations.
 */
package com.lanlavo.iams.biz.device.mapper;

import com.lanlavo.commons.bean.ChannelBindingRelation;
import org.apache.ibatis.annotations.Param;

import java.util.List;

public interface DeviceResourceBindingMapper {

    List<ChannelBindingRelation> getBindingChannels(@Param("channelId") String channelId);
}
