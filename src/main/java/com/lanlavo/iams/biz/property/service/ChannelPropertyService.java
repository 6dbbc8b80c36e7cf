package com.lanlavo.iams.biz.property.service;

import com.lanlavo.iams.biz.property.mapper.PropertyMapper;
import com.lanlavo.admin.common.constants.device.UnitType;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@Service
public class ChannelPropertyService {

    @Resource
    private PropertyMapper propertyMapper;

    /**
     * Channel id to channel name, for the channels of the given ids and unit type that exist.
     */
    public Map<String, String> getNamesByPrimaryKeys(Set<String> channelIds, UnitType unitType) {
        Map<String, String> names = new HashMap<>();
        // The enum is passed as its integer code to match the mapper's int parameter.
        for (Map<String, String> row : propertyMapper.getChannelNames(channelIds, unitType.getType())) {
            // Ids missing from the table get no entry, and a repeated channelId keeps the last
            // name read.
            names.put(row.get("channelId"), row.get("channelName"));
        }
        return names;
    }
}
