/*
 * MyBatis mapper over face records. It finds which event ids are already stored as detections or
 * recognitions, and batch-inserts detections, recognitions and features, binding each list under
 * the named parameter.
 */
package com.lanlavo.iams.biz.face.mapper;

import com.lanlavo.iams.biz.face.bean.FaceDetectionRecord;
import com.lanlavo.iams.biz.face.bean.FaceRecognitionRecord;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Face detection and recognition records and face features.
 */
public interface FaceRecordMapper {

    List<String> queryDetectionEventIds(@Param("eventIds") List<String> eventIds);

    List<String> queryRecognitionEventIds(@Param("eventIds") List<String> eventIds);

    void batchInsertDetections(@Param("list") List<FaceDetectionRecord> list);

    void batchInsertRecognitions(@Param("list") List<FaceRecognitionRecord> list);

    void batchInsertFeatures(@Param("list") List<FaceDetectionRecord> list);
}
