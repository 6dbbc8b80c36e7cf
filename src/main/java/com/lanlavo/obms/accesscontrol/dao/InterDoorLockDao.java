package com.lanlavo.obms.accesscontrol.dao;

import com.lanlavo.obms.accesscontrol.domain.InterDoorLock;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Interlock configurations (table inter_door_lock).
 */
public interface InterDoorLockDao {

    /**
     * How many global (lock type 2 or 3) interlock configurations there are.
     */
    int countGlobalInterDoorLock();

    /**
     * The interlock configuration with the given id.
     */
    InterDoorLock findById(@Param("id") Long id);

    /**
     * The interlock configurations that belong to one device.
     */
    List<InterDoorLock> findByDeviceCode(@Param("deviceCode") String deviceCode);
}
