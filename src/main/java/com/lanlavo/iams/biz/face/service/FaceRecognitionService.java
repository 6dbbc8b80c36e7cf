/*
 * Spring service that passes recognition lookups and batch inserts straight to FaceRecordMapper,
 * with no checks of its own.
 */
package com.lanlavo.iams.biz.face.service;

import com.lanlavo.iams.biz.face.bean.FaceRecognitionRecord;
import com.lanlavo.iams.biz.face.mapper.FaceRecordMapper;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

import java.util.List;

@Service
public class FaceRecognitionService {

    @Resource
    private FaceRecordMapper faceRecordMapper;

    /**
     * The stored recognition records of the given event ids, as "eventId/personId" (EventIdHandler.key).
     */
    public List<String> queryExistEventId(List<String> eventIds) {
        return faceRecordMapper.queryRecognitionEventIds(eventIds);
    }

    /**
     * Inserts the whole list in one mapper call; nothing here removes records whose key is already
     * stored.
     */
    public void batchInsert(List<FaceRecognitionRecord> list) {
        faceRecordMapper.batchInsertRecognitions(list);
    }
}
