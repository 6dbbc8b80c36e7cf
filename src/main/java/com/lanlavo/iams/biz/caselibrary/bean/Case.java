package com.lanlavo.iams.biz.caselibrary.bean;

import com.lanlavo.iams.biz.caselibrary.bean.record.NonVehicleRecord;
import java.util.List;
import java.util.Map;

/**
 * A case: the records imported into it and, on an update, the ids of the records to delete
 * (by record kind; 0 = non-vehicle records).
 */
public class Case {

    private Long id;

    /**
     * Records to import. Each needs sourceRecordId and recordSource to find its source row.
     */
    private List<NonVehicleRecord> nonVehicleRecords;

    /**
     * The non-vehicle service reads only key 0. A null or empty map means nothing is deleted.
     */
    private Map<Integer, List<Long>> delRecordIdMap;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<NonVehicleRecord> getNonVehicleRecords() {
        return nonVehicleRecords;
    }

    public void setNonVehicleRecords(List<NonVehicleRecord> nonVehicleRecords) {
        this.nonVehicleRecords = nonVehicleRecords;
    }

    public Map<Integer, List<Long>> getDelRecordIdMap() {
        return delRecordIdMap;
    }

    public void setDelRecordIdMap(Map<Integer, List<Long>> delRecordIdMap) {
        this.delRecordIdMap = delRecordIdMap;
    }

}
