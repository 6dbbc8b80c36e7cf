package com.lanlavo.obms.admconfig.service;

import com.lanlavo.common.util.ConfigReader;
import com.lanlavo.obms.admconfig.dao.ConfigDao;
import com.lanlavo.obms.admconfig.domain.Config;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * The settings of the person and attendance part.
 */
@Service("admConfigService")
public class ConfigService {

    @Resource
    private ConfigDao configDao;

    /**
     * The setting of the type kept in the database, null when there is none.
     */
    public Config getSingleConfigByType(int configType) {
        return configDao.getSingleConfigByType(configType);
    }

    /**
     * True when exported files must be zipped with a password, setting {@code export.file-compress-password-enable}.
     */
    public boolean getExportFileCompressPasswordEnable() {
        return Boolean.parseBoolean(ConfigReader.getString("export.file-compress-password-enable", "false"));
    }
}
