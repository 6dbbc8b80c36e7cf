package com.lanlavo.admin.biz.config.service;

import com.lanlavo.admin.biz.config.bean.NetworkConfig;
import com.lanlavo.admin.biz.config.mapper.NetworkConfigMapper;
import com.lanlavo.common.util.ConfigReader;
import com.lanlavo.obms.admconfig.dao.ConfigDao;
import com.lanlavo.obms.admconfig.domain.Config;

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

    @Resource
    private ConfigDao configDao;

    /**
     * Every network the mapper returns, read from the database on each call.
     */
    public List<NetworkConfig> getNetworkConfigs() {
        return networkConfigMapper.getNetworkConfigs();
    }

    /**
     * The setting of the type kept in the database (table adm_config), null when there is none.
     */
    public Config getSingleConfigByType(int configType) {
        return configDao.getSingleConfigByType(configType);
    }

    /**
     * True when exported files must be zipped with a password, setting {@code export.file-compress-password-enable}.
     */
    public boolean getExportFileCompressPasswordEnable() {
        // Read from configuration, not from the database. Only a case-insensitive "true" enables
        // it; any other text gives false.
        return Boolean.parseBoolean(ConfigReader.getString("export.file-compress-password-enable", "false"));
    }
}
