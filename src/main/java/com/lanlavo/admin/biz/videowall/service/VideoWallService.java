package com.lanlavo.admin.biz.videowall.service;

import com.lanlavo.admin.restapi.api.v1s0.vo.TvWallScreenInfo;
import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.common.constants.CacheName;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Tv walls as the video wall server reported them.
 */
@Service
public class VideoWallService {

    @Resource
    private BaseCache baseCache;

    /**
     * The capacities of the tv wall's screens kept in the cache; null when the server has not reported them.
     */
    @SuppressWarnings("unchecked")
    public List<TvWallScreenInfo> getWallScreenCapacity(String tvWallId) {
        // The cast checks only that the cached value is a List; an element of another type fails
        // later, where it is read.
        return (List<TvWallScreenInfo>) baseCache.hashGet(CacheName.TvWallCapacitys.getName(), tvWallId);
    }
}
