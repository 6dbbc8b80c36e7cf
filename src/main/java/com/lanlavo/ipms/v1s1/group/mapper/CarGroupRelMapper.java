/*
 * Writes a list of vehicle group memberships in one call.
 */
package com.lanlavo.ipms.v1s1.group.mapper;

import com.lanlavo.ipms.v1s1.group.bean.CarGroupRel;

import java.util.List;

/**
 * Vehicles in vehicle groups.
 */
public interface CarGroupRelMapper {

    void batchInsert(List<CarGroupRel> carGroupRels);
}
