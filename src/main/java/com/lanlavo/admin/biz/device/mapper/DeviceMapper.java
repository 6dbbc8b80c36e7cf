package com.lanlavo.admin.biz.device.mapper;

import com.lanlavo.admin.biz.device.bean.Device;
import com.lanlavo.admin.biz.device.bean.DeviceSearchBean;
import com.lanlavo.admin.biz.device.bean.Room;
import com.lanlavo.commons.bean.DeviceChannelStatus;
import com.lanlavo.commons.bean.DeviceInfo;
import com.lanlavo.commons.bean.DeviceProperty;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

/**
 * The device, device_unit, channel and room tables.
 */
public interface DeviceMapper {

    /**
     * The devices with their units and channels.
     */
    List<DeviceInfo> findDeviceInfosByCodes(@Param("codes") Collection<String> codes);

    /**
     * The codes of every device.
     */
    List<String> findAllCodes();

    /**
     * The statuses of the devices and channels among the codes (device codes or channel ids).
     */
    List<DeviceChannelStatus> findStatusByCodes(@Param("codes") Collection<String> codes);

    /**
     * Null when no device has the code.
     */
    DeviceProperty findDeviceProperty(@Param("code") String code);

    /**
     * types are text codes of the form DeviceType.getCodeStr(), only meaningful together with the
     * category.
     */
    Set<String> getDeviceCodeByTypes(@Param("category") Integer category, @Param("types") List<String> types);

    List<Device> getDeviceByCondation(DeviceSearchBean search);

    /**
     * The result is a set, so a device matching several alternatives appears once.
     */
    Set<String> findDeviceCodesByCondition(DeviceSearchBean search);

    /**
     * The keyword must already be LIKE-escaped by the caller.
     */
    List<Room> findRoomByRoomName(@Param("keyword") String keyword);

    List<Room> findRoomDevicesByOrg(@Param("orgCode") String orgCode);
}
