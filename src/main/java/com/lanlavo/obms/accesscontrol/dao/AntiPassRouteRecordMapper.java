package com.lanlavo.obms.accesscontrol.dao;

import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Where persons last passed on anti-passback routes (table anti_pass_route_record).
 */
public interface AntiPassRouteRecordMapper {

    /**
     * Deletes the stored last-passage rows of every listed person.
     */
    void deleteByPersonIds(@Param("personIds") List<String> personIds);
}
