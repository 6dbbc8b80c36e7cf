/*
 * Spring service that passes detection lookups and batch inserts straight to FaceRecordMapper,
 * with no checks of its own.
 */
package com.lanlavo.iams.biz.face.service;

import com.lanlavo.iams.biz.face.bean.FaceDetectionRecord;
import com.lanlavo.iams.biz.face.mapper.FaceRecordMapper;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

import java.util.List;

@Service
public class FaceDetectionService {

    @Resource
    private FaceRecordMapper faceRecordMapper;

    /**
     * The given event ids that stored detection records already have.
     */
    public List<String> queryExistEventId(List<String> eventIds) {
        return faceRecordMapper.queryDetectionEventIds(eventIds);
    }

    /**
     * Hands the whole list to one batch insert. An empty or null list is passed on unchanged.
     */
    public void batchInsert(List<FaceDetectionRecord> list) {
        faceRecordMapper.batchInsertDetections(list);
    }
}
