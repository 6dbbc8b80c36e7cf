package com.lanlavo.admin.biz.device.mapper;

import com.lanlavo.commons.bean.DeviceChannelStatus;
import com.lanlavo.commons.bean.DeviceProperty;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * The device table.
 */
public interface DeviceMapper {

    /**
     * The statuses of the devices among the codes.
     */
    List<DeviceChannelStatus> findStatusByCodes(@Param("codes") Collection<String> codes);

    DeviceProperty findDeviceProperty(@Param("code") String code);
}
