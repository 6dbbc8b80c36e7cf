/*
 * Reads the configured networks as NetworkConfig rows through a MyBatis mapper.
 */
package com.lanlavo.admin.biz.config.mapper;

import com.lanlavo.admin.biz.config.bean.NetworkConfig;

import java.util.List;

public interface NetworkConfigMapper {

    List<NetworkConfig> getNetworkConfigs();
}
