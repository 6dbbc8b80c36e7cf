package com.lanlavo.obms.acp.dao;

import com.lanlavo.obms.acp.domain.Area;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Areas (table area).
 */
public interface AreaDao {

    /**
     * How many of the area codes are areas.
     */
    int isAreaExist(@Param("areaCodes") List<String> areaCodes);

    /**
     * The area with the given code.
     */
    Area findByCode(@Param("areaCode") String areaCode);

    /**
     * The areas whose codes are in the list.
     */
    List<Area> getAreasByCodes(@Param("areaCodes") List<String> areaCodes);
}
