/*
 * Spring service that looks up areas by passing the code list unchanged to the injected AreaDao.
 */
package com.lanlavo.obms.acp.service;

import com.lanlavo.obms.acp.dao.AreaDao;
import com.lanlavo.obms.acp.domain.Area;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * Areas.
 */
@Service
public class AreaService {

    @Resource
    private AreaDao areaDao;

    public List<Area> getAreasByCodes(List<String> areaCodes) {
        return areaDao.getAreasByCodes(areaCodes);
    }
}
