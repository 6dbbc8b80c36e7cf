/*
 * Spring service that reads control points by passing each call unchanged to the injected
 * PointDao, adding no checks or caching.
 */
package com.lanlavo.obms.acp.service;

import com.lanlavo.obms.acp.dao.PointDao;
import com.lanlavo.obms.acp.domain.Point;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * Control points.
 */
@Service
public class PointService {

    @Resource
    private PointDao pointDao;

    /**
     * Calls the DAO's getPointById; only the method name differs.
     */
    public Point getBasePointById(Long id) {
        return pointDao.getPointById(id);
    }

    public List<Point> findByAreaCodes(List<String> areaCodes) {
        return pointDao.findByAreaCodes(areaCodes);
    }

    public List<Point> getPointsByIds(List<String> pointIds) {
        return pointDao.getPointsByIds(pointIds);
    }
}
