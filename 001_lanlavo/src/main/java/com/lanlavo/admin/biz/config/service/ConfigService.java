package com.lanlavo.admin.biz.config.service;

import com.lanlavo.admin.biz.config.bean.NetworkConfig;
import com.lanlavo.admin.biz.config.mapper.NetworkConfigMapper;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The platform's settings kept in the database.
 */
@Service("adminConfigService")
public class ConfigService {

    @Resource
    private NetworkConfigMapper networkConfigMapper;

    public List<NetworkConfig> getNetworkConfigs() {
        return networkConfigMapper.getNetworkConfigs();
    }
}
