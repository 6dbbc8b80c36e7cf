/*
 * Drives the non-vehicle case record service through its lifecycle against the database. Records
 * are copied from capture tables into a case, listed with resolved URLs and names, partly deleted
 * through a case update, then deleted in full. Source rows are seeded with JDBC first. The lists
 * passed to handleRecordFromCase collect the files and logs it produces, and later steps check
 * them. The second test checks that two records imported together each keep their own face.
 */
package com.lanlavo.iams;

import com.lanlavo.BaseSpringTest;
import com.lanlavo.commons.auth.TokenInfo;
import com.lanlavo.commons.constants.Constants;
import com.lanlavo.iams.biz.caselibrary.bean.Case;
import com.lanlavo.iams.biz.caselibrary.bean.CaseLog;
import com.lanlavo.iams.biz.caselibrary.bean.record.CaseRecordFile;
import com.lanlavo.iams.biz.caselibrary.bean.record.NonVehicleRecord;
import com.lanlavo.iams.biz.caselibrary.service.CaseLibraryBaseRecordService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class CaseLibraryNonVehicleTest extends BaseSpringTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    @Qualifier("CaseLibraryRecordNoVehicleService")
    private CaseLibraryBaseRecordService<NonVehicleRecord> service;

    @Test
    void plainAndStreamRecordsWithOneIdAreImportedListedAndDeleted() {
        // A time-derived id under one billion serves as both source id and case id, so separate
        // runs do not collide.
        long sourceId = System.nanoTime() % 1_000_000_000L;
        long caseId = sourceId;
        // This channel is bound below to another channel, and the assertions expect the first file
        // to report that bound channel.
        String channelId = "c" + sourceId + "$1$0$1";
        jdbc.update("INSERT INTO iams_non_vehicle_record (id, channel_id, capture_time, car_type, picture_url) VALUES (?, ?, NOW(), 1, '@m1@/p.jpg')", sourceId, channelId);
        jdbc.update("INSERT INTO iams_non_vehicle_face (non_vehicle_id, face_url) VALUES (?, '@m1@/face.jpg')", sourceId);
        // The stream record shares the plain record's id but lives in its own table, with two
        // comma-separated video paths.
        jdbc.update("INSERT INTO iams_non_vehicle_stream_record (id, channel_id, capture_time, car_type, video_url) VALUES (?, 'c2$1$0$1', NOW(), 2, '@m1@/v1.mp4,@m1@/v2.mp4')", sourceId);
        jdbc.update("INSERT INTO iams_channel_binding (channel_id, binding_channel_id) VALUES (?, 'c9$1$0$1')", channelId);
        // Clearing the type dictionary first leaves only code 1, so its name key can be checked
        // after listing.
        jdbc.update("DELETE FROM iams_dictionary WHERE type = ?", Constants.DICT_NON_VEHICLE_TYPE);
        jdbc.update("INSERT INTO iams_dictionary (type, code, name) VALUES (?, '1', 'vehicle.title.carType')", Constants.DICT_NON_VEHICLE_TYPE);
        Case cause = new Case();
        cause.setId(caseId);
        // Source '0' selects the plain table and '1' the stream table. The third entry points at
        // id -1, which has no source row, and adds no case row.
        cause.setNonVehicleRecords(List.of(caseRecord("0", sourceId), caseRecord("1", sourceId), caseRecord("0", -1L)));
        TokenInfo token = new TokenInfo("case-token", 3L);
        token.setUserName("admin");
        List<CaseRecordFile> files = new ArrayList<>();
        List<CaseLog> logs = new ArrayList<>();

        service.handleRecordFromCase(cause, token, files, logs);

        List<Map<String, Object>> rows = jdbc.queryForList("SELECT * FROM adm_case_nonvehicle_record WHERE case_id = ? ORDER BY id", caseId);
        // Two case rows result, with vehicle types 1 and 2 from the plain and stream records.
        assertEquals(List.of(1, 2), rows.stream().map(r -> r.get("vehicle_type")).toList());
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM adm_case_nonvehicle_face_record WHERE case_id = ?", Integer.class, caseId));
        // Three files are expected: the first reports the bound channel and the other two are
        // identified by media type.
        assertEquals(List.of("c9$1$0$1", "image", "image"), files.stream().map(f -> f.getChannelId() != null ? f.getChannelId() : f.getMediaType()).toList());
        assertEquals(5, logs.get(0).getOperateType());

        List<NonVehicleRecord> listed = service.getCaseRecordList(caseId, Locale.ROOT, new MockHttpServletRequest());
        // Listing is expected to give picture paths as URLs under localhost:8081 and to turn the
        // dictionary key into locale text.
        assertEquals("http://localhost:8081/p.jpg", listed.get(0).getPictureUrl());
        assertEquals("Vehicle type", listed.get(0).getVehicleTypeName());
        assertEquals("http://localhost:8081/face.jpg", listed.get(0).getNonVehicleFaces().get(0).getFaceUrl());
        // The comma-separated video field comes back as one URL per entry.
        assertEquals(List.of("http://localhost:8081/v1.mp4", "http://localhost:8081/v2.mp4"), listed.get(1).getVideoUrls());

        // Key 0 in the delete map names the plain record, by the id it got in the case.
        cause.setDelRecordIdMap(Map.of(0, List.of(listed.get(0).getId())));
        List<CaseRecordFile> removed = service.delRecordForUpdateCase(cause, token, logs);
        // Deleting it is expected to return files of types 0 and 7 and to leave one case row.
        assertEquals(List.of(0, 7), removed.stream().map(CaseRecordFile::getFileType).toList());
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM adm_case_nonvehicle_record WHERE case_id = ?", Integer.class, caseId));

        service.batchDelRecord(List.of(caseId));
        // Once every record is removed, the list for the case is null rather than empty.
        assertNull(service.getCaseRecordList(caseId, Locale.ROOT, new MockHttpServletRequest()));
    }

    @Test
    void eachImportedRecordKeepsItsOwnFace() {
        // Two adjacent ids share a channel, and each face file name carries its own id.
        long sourceId = System.nanoTime() % 1_000_000_000L;
        for (long id : new long[]{sourceId, sourceId + 1}) {
            jdbc.update("INSERT INTO iams_non_vehicle_record (id, channel_id, capture_time, car_type) VALUES (?, 'c1$1$0$1', NOW(), 1)", id);
            jdbc.update("INSERT INTO iams_non_vehicle_face (non_vehicle_id, face_url) VALUES (?, ?)", id, "@m1@/face" + id + ".jpg");
        }
        Case cause = new Case();
        cause.setId(sourceId);
        cause.setNonVehicleRecords(List.of(caseRecord("0", sourceId), caseRecord("0", sourceId + 1)));
        TokenInfo token = new TokenInfo("case-token", 3L);

        service.handleRecordFromCase(cause, token, new ArrayList<>(), new ArrayList<>());

        List<NonVehicleRecord> listed = service.getCaseRecordList(sourceId, Locale.ROOT, new MockHttpServletRequest());
        // Each listed record is expected to carry the face of its own source id, in import order.
        assertEquals(List.of("http://localhost:8081/face" + sourceId + ".jpg", "http://localhost:8081/face" + (sourceId + 1) + ".jpg"),
                listed.stream().map(r -> r.getNonVehicleFaces().get(0).getFaceUrl()).toList());
        service.batchDelRecord(List.of(sourceId));
    }

    private static NonVehicleRecord caseRecord(String recordSource, Long sourceId) {
        NonVehicleRecord record = new NonVehicleRecord();
        record.setRecordSource(recordSource);
        record.setSourceRecordId(sourceId);
        return record;
    }
}
