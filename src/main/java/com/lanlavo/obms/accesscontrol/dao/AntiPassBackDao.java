package com.lanlavo.obms.accesscontrol.dao;

import com.lanlavo.obms.accesscontrol.domain.AntiPassBack;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Anti-passback configurations (table anti_pass_back).
 */
public interface AntiPassBackDao {

    /**
     * How many global (mode 2) anti-passback configurations there are.
     */
    int countGlobalAntiPass();

    AntiPassBack getById(@Param("id") Long id);

    List<AntiPassBack> findByDeviceCode(@Param("deviceCode") String deviceCode);

    /**
     * Takes the persons out of every anti-passback.
     */
    int batchDeleteByPersonIds(@Param("personIds") List<String> personIds);
}
