package com.lanlavo.admin.biz.role.mapper;

import com.lanlavo.admin.biz.role.bean.RoleDeviceSearch;

import java.util.Set;

/**
 * The role_device table.
 */
public interface RoleDeviceMapper {

    /**
     * Codes of the devices granted to one of the roles, among the given codes and in the given organization when
     * these are set.
     */
    Set<String> getDeviceCodesByDeviceSearchCondition(RoleDeviceSearch search);
}
