package com.lanlavo.obms.device.dao;

import com.lanlavo.obms.device.domain.AccessControlChannel;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Door channels of the access-control devices (table access_control_channel).
 */
public interface AccessControlChannelDao {

    /**
     * The device's door channels in channel order.
     */
    List<AccessControlChannel> getAccessControlChannels(@Param("deviceCode") String deviceCode);

    /**
     * Primitive int from a count, so a device with no door channels gives 0 rather than null.
     */
    int getAccessChannelCountWithDeviceCode(@Param("deviceCode") String deviceCode);

    /**
     * The number of channels of the device's lift-controller unit (table lift_controller_channel).
     */
    int getLiftChannelCountWithDeviceCode(@Param("deviceCode") String deviceCode);
}
