/*
 * Reads the device channels bound to control points, looked up by device or by point.
 */
package com.lanlavo.obms.acp.dao;

import com.lanlavo.obms.acp.domain.PointChannel;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Channels the control points are bound to (table point_channel).
 */
public interface PointChannelDao {

    List<PointChannel> getChannelsByDeviceCode(@Param("deviceCode") String deviceCode);

    List<PointChannel> getChannelInfosByPointIds(@Param("pointIds") List<String> pointIds);

    /**
     * Takes one point id as a Long, while getChannelInfosByPointIds takes many as strings.
     */
    List<PointChannel> getChannelsByPointId(@Param("pointId") Long pointId);
}
