package com.lanlavo.ipms.v1s1.map.mapper;

import com.lanlavo.ipms.v1s1.map.bean.ResourceGisRelation;
import org.apache.ibatis.annotations.Param;

import java.util.List;

public interface ResourceGisRelationMapper {

    List<ResourceGisRelation> getByResourceIds(@Param("resourceIds") List<String> resourceIds);
}
