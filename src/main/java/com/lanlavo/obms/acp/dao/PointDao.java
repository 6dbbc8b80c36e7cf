package com.lanlavo.obms.acp.dao;

import com.lanlavo.obms.acp.domain.Point;
import org.apache.ibatis.annotations.Param;

import java.util.List;
import java.util.Set;

/**
 * Control points (table point).
 */
public interface PointDao {

    /**
     * Ids of the points of the areas, of the point type when one is given.
     */
    List<String> getPointIdsByAreaCodes(@Param("areaCodes") List<String> areaCodes, @Param("pointType") String pointType);

    /**
     * The given point ids less those of third-party points.
     */
    Set<String> filterThirdPoint(@Param("pointIds") Set<String> pointIds);

    /**
     * The point with the given id.
     */
    Point getPointById(@Param("id") Long id);

    /**
     * The point bound to the channel. The channelId starts with the device code.
     */
    Point getPointByChannelId(@Param("channelId") String channelId);

    /**
     * How many of the point ids are points of the type (1 door, 2 lift).
     */
    int isPointExist(@Param("pointIds") List<String> pointIds, @Param("type") int type);

    /**
     * Returns Long ids, but getPointsByIds takes String ids, so convert them before passing them
     * on.
     */
    List<Long> getPointIdsByDeviceCode(@Param("deviceCode") String deviceCode);

    /**
     * All points in the listed areas.
     */
    List<Point> findByAreaCodes(@Param("areaCodes") List<String> areaCodes);

    /**
     * The points whose ids are in the list.
     */
    List<Point> getPointsByIds(@Param("pointIds") List<String> pointIds);
}
