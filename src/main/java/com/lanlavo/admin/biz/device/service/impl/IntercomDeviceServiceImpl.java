/*
 * Serves intercom room lookups by delegating to DeviceMapper. The keyword is passed on untouched,
 * so it must already be LIKE-escaped.
 */
package com.lanlavo.admin.biz.device.service.impl;

import com.lanlavo.admin.biz.device.bean.Room;
import com.lanlavo.admin.biz.device.mapper.DeviceMapper;
import com.lanlavo.admin.biz.device.service.IntercomDeviceService;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class IntercomDeviceServiceImpl implements IntercomDeviceService {

    @Resource
    private DeviceMapper deviceMapper;

    @Override
    public List<Room> findRoomByRoomName(String keyword) {
        return deviceMapper.findRoomByRoomName(keyword);
    }

    @Override
    public List<Room> findRoomDevicesByOrg(String orgCode) {
        // Returns the rooms under the organisation code, as the mapper reads them.
        return deviceMapper.findRoomDevicesByOrg(orgCode);
    }
}
