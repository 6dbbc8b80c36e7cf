/*
 * Runs a vehicle sheet through CarExcelExtractor end to end against the database and cache. The
 * steps are: check the header, split rows into pass and fail lists, check owners against the
 * person table, then insert the passing rows. The sheet is a temp file with two leading rows and
 * three data rows: one complete, one with only a plate and a colour, and one whose owner is not in
 * the person table. The assertions read back the car, car_group_rel and car_survey rows that the
 * insert produced.
 */
package com.lanlavo.common.util.excel;

import com.lanlavo.BaseSpringTest;
import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.commons.business.BuzFunAuthEnum;
import com.lanlavo.ipms.v1s1.group.bean.CarGroup;
import com.lanlavo.ipms.v1s1.group.bean.CarSurveyBean;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.domain.PersonOrganization;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CarExcelExtractorTest extends BaseSpringTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private BaseCache baseCache;

    @TempDir
    Path dir;

    @Test
    void importsTheGoodRowsAndReturnsTheBadOneWithItsMessageKey() throws Exception {
        // A random owner id keeps rows from separate runs apart, and characters 1 to 6 of it make
        // the plates unique as well.
        String owner = "P" + UUID.randomUUID().toString().substring(0, 8);
        // INSERT IGNORE lets the shared organisation rows be seeded on every run without a
        // duplicate-key failure.
        jdbcTemplate.update("INSERT IGNORE INTO person_organization (org_code, org_name, source) VALUES ('001', 'Root', '1'), ('001001', 'Fleet', '0')");
        jdbcTemplate.update("INSERT INTO person (person_id, org_codes) VALUES (?, ':001:001001:')", owner);
        PersonOrganization root = new PersonOrganization();
        root.setOrgCode("001");
        root.setOrgName("Root");
        // The root organisation also goes into the cache hash, keyed by its code.
        baseCache.hashPut(CacheName.PERSON_ORG_OBJECT_PREFIX.getName(), "001", root);

        SimpleDateFormat sheetTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // The survey times are parsed in the default time zone, the same zone passed to
        // readAvailableData, so the stored epoch values compare directly.
        Date surveyBegin = sheetTime.parse("2030/01/01 08:00:00");
        Date surveyEnd = sheetTime.parse("2030/06/30 18:00:00");
        // The plate is lowercase on purpose; the car row is expected to hold it upper-cased.
        String plateA = "a" + owner.substring(1, 7);
        Path file = dir.resolve("vehicles.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            Sheet sheet = workbook.createSheet("vehicles");
            CellStyle dateStyle = workbook.createCellStyle();
            dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy/mm/dd hh:mm:ss"));
            // The header row matches the 14 headers given to initCarSurveyDicData so that
            // checkData passes; row 1 fills the gap before the data at row 2.
            row(sheet, 0, Collections.nCopies(14, "head"));
            row(sheet, 1, Collections.nCopies(14, "note"));
            // The lot entries use the form name(value), and both feed the car_group_rel rows
            // checked below; columns 12 and 13 carry the survey window as date cells.
            Row good = row(sheet, 2, Arrays.asList(plateA, "Root/Fleet", "Red", "Audi", "memo", "ACME", "Bob", "+86-10-1234", owner,
                    "Lot1(Staff)", "Lot1(2024/01/01 00:00:00_2024/12/31 23:59:59)", "Watch"));
            dateCell(good, 12, surveyBegin, dateStyle);
            dateCell(good, 13, surveyEnd, dateStyle);
            // This row has only a plate and an unknown colour 'Blue'. It is still expected to
            // pass, falling back to colour 100, brand -1 and the root organisation.
            row(sheet, 3, Arrays.asList("b" + owner.substring(1, 7), "", "Blue"));
            // The owner 'NOBODY' has no person row, so this is the row expected to fail.
            row(sheet, 4, Arrays.asList("c" + owner.substring(1, 7), "Root/Fleet", "Red", "Audi", "", "", "", "", "NOBODY"));
            try (FileOutputStream out = new FileOutputStream(file.toFile())) {
                workbook.write(out);
            }
        }

        CarExcelExtractor extractor = new CarExcelExtractor(file.toString(), Locale.ENGLISH);
        // The colour and brand maps go from code to name, so 'Red' is stored as 1 and the brand as
        // 2. The lot map gives lot id 10, and the 'Lot1-Staff' key ties that lot to group 20.
        extractor.initCarSurveyDicData(Map.of("1", "Red"), Map.of("2", "Audi"), Collections.nCopies(14, "head"),
                Map.of("Lot1", "10"), Map.of("Lot1-Staff", "20"));
        assertTrue(extractor.checkData());
        Sheet sheet = extractor.getWorkbook().getSheetAt(0);
        List<CarSurveyBean> unPassList = new ArrayList<>();
        List<CarSurveyBean> passList = new ArrayList<>();
        // Groups 20 'Staff' and 30 'Watch' are the ones the group names in the row resolve to,
        // giving the two relation rows asserted below.
        extractor.readAvailableData(sheet, CarExcelExtractor.firstDataRow, sheet.getLastRowNum(), unPassList, passList,
                Arrays.asList(group(20L, "Staff", 1), group(30L, "Watch", 3)), new ArrayList<>(), (byte) 0,
                Map.of("001", "Root", "001001", "Fleet", "30", "Watch"), TimeZone.getDefault(),
                Arrays.asList("Root", "Fleet"),
                Arrays.asList(BuzFunAuthEnum.VEHICLE_SURVRY_GROUP_CONFIG.getFunctionPointCode(),
                        BuzFunAuthEnum.VEHICLE_PARKING_LOT_CONFIG.getFunctionPointCode()));
        // This call must follow readAvailableData, because it works on the two lists that call
        // filled. The unknown-owner row is expected to end in unPassList carrying a message key
        // rather than text.
        extractor.checkPersonIdData(unPassList, passList, 1000);
        // Only passing rows are inserted, and the queries below look each one up by the id it
        // carries afterwards.
        extractor.batchInsertVehicle(passList);

        assertEquals(1, unPassList.size());
        assertEquals("import.column.error.personNotExist", unPassList.get(0).getErrorMessage());
        assertEquals(2, passList.size());
        Map<String, Object> carA = jdbcTemplate.queryForMap(
                "SELECT car_num, car_color, car_brand, org_code, owner_id, company_telephone FROM car WHERE id = ?", passList.get(0).getId());
        // The organisation path 'Root/Fleet' is expected as the leaf code wrapped in colons, and
        // the colour and brand as their codes.
        assertEquals(Map.of("car_num", plateA.toUpperCase(Locale.US), "car_color", "1", "car_brand", "2", "org_code", ":001001:",
                "owner_id", owner, "company_telephone", "+86-10-1234"), carA);
        Map<String, Object> carB = jdbcTemplate.queryForMap("SELECT car_color, car_brand, org_code FROM car WHERE id = ?",
                passList.get(1).getId());
        // The sparse row shows the defaults: colour 100, brand -1, and the root organisation.
        assertEquals(Map.of("car_color", "100", "car_brand", "-1", "org_code", ":001:"), carB);
        List<Map<String, Object>> groups = jdbcTemplate.queryForList(
                "SELECT parking_lot_id, car_group_id, entrance_long_term, begin_date_utc, end_date_utc FROM car_group_rel"
                        + " WHERE car_id = ? ORDER BY car_group_id", passList.get(0).getId());
        assertEquals(2, groups.size());
        assertEquals(10L, groups.get(0).get("parking_lot_id"));
        assertEquals(20L, groups.get(0).get("car_group_id"));
        // The dated lot entry gives entrance_long_term 0. Its begin and end are the epoch
        // milliseconds of the text in column 10, read in the default zone.
        assertEquals(0, groups.get(0).get("entrance_long_term"));
        assertEquals(sheetTime.parse("2024/01/01 00:00:00").getTime(), groups.get(0).get("begin_date_utc"));
        assertEquals(sheetTime.parse("2024/12/31 23:59:59").getTime(), groups.get(0).get("end_date_utc"));
        // Ordering by car_group_id puts the survey group 30 second.
        assertEquals(30L, groups.get(1).get("car_group_id"));
        // The survey window from the two date cells is stored as their epoch milliseconds.
        assertEquals(Map.of("begin_date_utc", surveyBegin.getTime(), "end_date_utc", surveyEnd.getTime()),
                jdbcTemplate.queryForMap("SELECT begin_date_utc, end_date_utc FROM car_survey WHERE car_id = ?", passList.get(0).getId()));
    }

    /**
     * Writes each value as a string cell from column 0 onward; columns past the list stay empty.
     */
    private static Row row(Sheet sheet, int index, List<String> values) {
        Row row = sheet.createRow(index);
        for (int i = 0; i < values.size(); i++) {
            row.createCell(i).setCellValue(values.get(i));
        }
        return row;
    }

    private static void dateCell(Row row, int index, Date date, CellStyle style) {
        Cell cell = row.createCell(index);
        cell.setCellValue(date);
        // The style gives the numeric date value a date format in the sheet.
        cell.setCellStyle(style);
    }

    private static CarGroup group(Long id, String name, int type) {
        CarGroup group = new CarGroup();
        group.setId(id);
        group.setName(name);
        group.setType(type);
        return group;
    }
}
