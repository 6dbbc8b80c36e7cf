/*
 * Loads non-vehicle records through NonVehicleMapper and attaches face picture addresses to them.
 * Each fill method collects the ids of the given records and runs a single face query for all of
 * them, on the live or the task table. Each record then receives the faceUrls of the rows that
 * carry its id.
 */
package com.lanlavo.iams.biz.videoAnalyse.service;

import com.lanlavo.iams.biz.videoAnalyse.bean.NonVehicleRecordBean;
import com.lanlavo.iams.biz.videoAnalyse.bean.NonVehicleStreamRecord;
import com.lanlavo.iams.biz.videoAnalyse.mapper.NonVehicleMapper;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Service
public class NonVehicleService {

    @Resource
    private NonVehicleMapper nonVehicleMapper;

    public List<NonVehicleRecordBean> findByIds(List<Long> ids) {
        return nonVehicleMapper.findByIds(ids);
    }

    /**
     * Records of analysis tasks; taskId null means any task.
     */
    public List<NonVehicleStreamRecord> findStreamRecordsByIds(List<Long> ids, Long taskId) {
        return nonVehicleMapper.findStreamRecordsByIds(ids, taskId);
    }

    /**
     * Reads the live face table. The records must already be loaded and have non-null ids.
     */
    public void fillNonVehicleFaceRecord(List<NonVehicleRecordBean> records) {
        fillFaces(records, nonVehicleMapper.findFaces(ids(records)));
    }

    /**
     * Same as the method above, but reads the analysis-task face table, which fits beans built by
     * convertToNonVehicleStreamRecord.
     */
    public void fillNonVehicleStreamFaceRecord(List<NonVehicleRecordBean> records) {
        fillFaces(records, nonVehicleMapper.findStreamFaces(ids(records)));
    }

    private static List<Long> ids(List<NonVehicleRecordBean> records) {
        // Keeps the records' order and passes duplicate ids through; toList returns an
        // unmodifiable list.
        return records.stream().map(NonVehicleRecordBean::getId).toList();
    }

    /**
     * Scans every face row for every record, so the cost grows as records times rows. Example:
     * records 5 and 7 with rows (5,a), (7,b), (5,c) give 5 the list [a, c] and 7 the list [b]. A
     * record with no matching row gets an empty list, not null.
     */
    private static void fillFaces(List<NonVehicleRecordBean> records, List<Map<String, Object>> faces) {
        for (NonVehicleRecordBean record : records) {
            List<String> faceUrls = new ArrayList<>();
            for (Map<String, Object> face : faces) {
                // The id column is read as a Number and compared by longValue, so an Integer or a
                // Long column both match a Long id. A null id on either side throws
                // NullPointerException.
                if (record.getId().equals(((Number) face.get("nonVehicleId")).longValue())) {
                    faceUrls.add((String) face.get("faceUrl"));
                }
            }
            // Replaces any list the record already held, so running a fill twice does not double
            // the entries.
            record.setFaceUrls(faceUrls);
        }
    }
}
