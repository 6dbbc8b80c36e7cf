/*
 * Spring service that looks up the map placements of a list of resource ids by passing the list
 * straight to ResourceGisRelationMapper.
 */
package com.lanlavo.iams.biz.map.service;

import com.lanlavo.ipms.v1s1.map.bean.ResourceGisRelation;
import com.lanlavo.ipms.v1s1.map.mapper.ResourceGisRelationMapper;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

import java.util.List;

@Service
public class MapService {

    @Resource
    private ResourceGisRelationMapper resourceGisRelationMapper;

    /**
     * The map places of the given resources.
     */
    public List<ResourceGisRelation> getResourceBindList(List<String> resourceIds) {
        return resourceGisRelationMapper.getByResourceIds(resourceIds);
    }
}
