package com.lanlavo.iams.biz.videoAnalyse.mapper;

import com.lanlavo.iams.biz.videoAnalyse.bean.NonVehicleRecordBean;
import com.lanlavo.iams.biz.videoAnalyse.bean.NonVehicleStreamRecord;
import org.apache.ibatis.annotations.Param;

import java.util.List;
import java.util.Map;

/**
 * Non-vehicle records, live and from analysis tasks, and their faces.
 */
public interface NonVehicleMapper {

    List<NonVehicleRecordBean> findByIds(@Param("ids") List<Long> ids);

    /**
     * taskId may be null here, and the service passes it through unchanged.
     */
    List<NonVehicleStreamRecord> findStreamRecordsByIds(@Param("ids") List<Long> ids, @Param("taskId") Long taskId);

    /**
     * Rows of nonVehicleId and faceUrl.
     */
    List<Map<String, Object>> findFaces(@Param("ids") List<Long> ids);

    /**
     * fillFaces reads the same nonVehicleId and faceUrl keys from these rows as it does from
     * findFaces.
     */
    List<Map<String, Object>> findStreamFaces(@Param("ids") List<Long> ids);
}
