/*
 * Filters detection records down to those that carry a feature and stores them through
 * FaceRecordMapper in one batch.
 */
package com.lanlavo.iams.biz.face.service;

import com.lanlavo.iams.biz.face.bean.FaceDetectionRecord;
import com.lanlavo.iams.biz.face.mapper.FaceRecordMapper;
import jakarta.annotation.Resource;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import java.util.List;

@Service
public class FaceFeatureService {

    @Resource
    private FaceRecordMapper faceRecordMapper;

    /**
     * Stores the features of the records that carry one.
     */
    public void batchSave(List<FaceDetectionRecord> list) {
        // isNotEmpty drops null and empty features but keeps blank ones. For example, features
        // "abc", null and "" leave one record. The list itself must not be null.
        List<FaceDetectionRecord> withFeature = list.stream().filter(r -> StringUtils.isNotEmpty(r.getFeature())).toList();
        // Skips the mapper when no record is left, so no empty batch insert is issued.
        if (!withFeature.isEmpty()) {
            faceRecordMapper.batchInsertFeatures(withFeature);
        }
    }
}
