package com.lanlavo.obms.admconfig.dao;

import com.lanlavo.obms.admconfig.domain.Config;

/**
 * The platform's settings (table adm_config).
 */
public interface ConfigDao {

    /**
     * The single setting of the given type; adm_config holds one per type.
     */
    Config getSingleConfigByType(int configType);
}
