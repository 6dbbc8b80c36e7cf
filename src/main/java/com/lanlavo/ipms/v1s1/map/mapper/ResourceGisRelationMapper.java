package com.lanlavo.ipms.v1s1.map.mapper;

import com.lanlavo.ipms.v1s1.map.bean.ResourceGisRelation;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * The resource_gis_relation table: resources placed on map layers.
 */
public interface ResourceGisRelationMapper {

    /**
     * The channels placed on the map layer.
     */
    List<String> findChannelsByMapId(@Param("mapId") String mapId);

    /**
     * Match the results on resourceId rather than on their position in the list.
     */
    List<ResourceGisRelation> getByResourceIds(@Param("resourceIds") List<String> resourceIds);
}
