package com.lanlavo.admin.biz.map.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * The resource_gis_relation table: resources placed on map layers.
 */
public interface ResourceGisRelationMapper {

    /**
     * The channels placed on the map layer.
     */
    List<String> findChannelsByMapId(@Param("mapId") String mapId);
}
