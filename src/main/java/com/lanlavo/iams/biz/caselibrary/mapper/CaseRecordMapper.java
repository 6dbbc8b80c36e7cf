package com.lanlavo.iams.biz.caselibrary.mapper;

import com.lanlavo.iams.biz.caselibrary.bean.record.FileInfo;
import com.lanlavo.iams.biz.caselibrary.bean.record.NonVehicleFace;
import com.lanlavo.iams.biz.caselibrary.bean.record.NonVehicleRecord;
import org.apache.ibatis.annotations.Param;

import java.util.List;
import java.util.Set;

/**
 * Records of cases and their files.
 */
public interface CaseRecordMapper {

    /**
     * Writes the generated ids back into the records, one row per insert: a multi-row insert gives back the
     * first row's id only.
     */
    default void batchInsertNonVechiles(List<NonVehicleRecord> list) {
        list.forEach(this::insertNonVehicle);
    }

    void insertNonVehicle(NonVehicleRecord record);

    /**
     * One insert per face, so each face gets its generated id for the image files built
     * afterwards.
     */
    default void batchInsertNonVehicleFaces(List<NonVehicleFace> list) {
        list.forEach(this::insertNonVehicleFace);
    }

    void insertNonVehicleFace(NonVehicleFace face);

    /**
     * table is a table name from CaseEnum and picks which record table the rows are deleted from.
     */
    void batchDelRecordByCaseId(@Param("caseIds") List<Long> caseIds, @Param("table") String table);

    void batchDelRecordById(@Param("ids") List<Long> ids, @Param("table") String table);

    List<NonVehicleRecord> queryNonVehicleRecordList(@Param("caseId") Long caseId);

    List<NonVehicleFace> queryNonVehicleFaceList(@Param("noVehicleIds") List<Long> noVehicleIds);

    /**
     * Deletes by parent record id, removing every face of those records.
     */
    void batchDelNonVehicleFaces(@Param("noVehicleIds") List<Long> noVehicleIds);

    /**
     * fileType selects the record kind, 0 for non-vehicle records.
     */
    List<FileInfo> queryVideoFiles(@Param("caseId") Long caseId, @Param("recordIds") Set<Long> recordIds, @Param("fileType") int fileType);
}
