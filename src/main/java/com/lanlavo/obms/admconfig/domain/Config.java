package com.lanlavo.obms.admconfig.domain;

/**
 * A setting of the platform kept in the database (table adm_config), one per type; its meaning depends on the
 * type (e.g. 332: months attendance out records are kept, in configPar1).
 */
public class Config {

    private Integer configType;

    /**
     * The meaning depends on configType; for example, 332 keeps a number of months here as a
     * string.
     */
    private String configPar1;

    public Integer getConfigType() {
        return configType;
    }

    public void setConfigType(Integer configType) {
        this.configType = configType;
    }

    public String getConfigPar1() {
        return configPar1;
    }

    public void setConfigPar1(String configPar1) {
        this.configPar1 = configPar1;
    }
}
