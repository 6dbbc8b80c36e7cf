package com.lanlavo.obms.biz.device.mapper;

import org.apache.ibatis.annotations.Param;

/**
 * Properties of the device channels (table channel).
 */
public interface ChannelPropertyMapper {

    /**
     * The name of the video (encoder, unit type 1) channel; null when there is none.
     */
    String getEncodeChannelName(@Param("deviceCode") String deviceCode, @Param("unitSeq") int unitSeq,
                                @Param("channelSeq") int channelSeq);
}
