/*
 * Answers DeviceService by passing each search straight to DeviceMapper. Every filter, role
 * restriction and limit is therefore applied in the mapper's SQL, not in this class.
 */
package com.lanlavo.admin.biz.device.service.impl;

import com.lanlavo.admin.biz.device.bean.Device;
import com.lanlavo.admin.biz.device.bean.DeviceSearchBean;
import com.lanlavo.admin.biz.device.mapper.DeviceMapper;
import com.lanlavo.admin.biz.device.service.DeviceService;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service("adminDeviceService")
public class DeviceServiceImpl implements DeviceService {

    @Resource
    private DeviceMapper deviceMapper;

    @Override
    public Set<String> getDeviceCodeByTypes(Integer category, List<String> types) {
        return deviceMapper.getDeviceCodeByTypes(category, types);
    }

    @Override
    public List<Device> getDeviceByCondation(DeviceSearchBean search) {
        return deviceMapper.getDeviceByCondation(search);
    }

    /**
     * Returns a Set, so a code matched by several type alternatives appears only once.
     */
    @Override
    public Set<String> findDeviceCodesByCondition(DeviceSearchBean search) {
        return deviceMapper.findDeviceCodesByCondition(search);
    }
}
