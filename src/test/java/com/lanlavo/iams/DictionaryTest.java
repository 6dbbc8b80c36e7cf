/*
 * Checks DictionaryService lookups on a fresh dictionary type and the columns that
 * NonVehicleExporterContext builds for export. A random type keeps the list and code lookups apart
 * from other data. The non-vehicle type and car colour entries are wiped and reseeded, so each
 * column code map holds exactly one entry.
 */
package com.lanlavo.iams;

import com.lanlavo.BaseSpringTest;
import com.lanlavo.commons.constants.Constants;
import com.lanlavo.iams.biz.dictionary.bean.Dictionary;
import com.lanlavo.iams.biz.dictionary.service.DictionaryService;
import com.lanlavo.iams.common.export.base.utils.DataColumn;
import com.lanlavo.iams.common.export.handler.videoanalyse.NonVehicleExporterContext;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DictionaryTest extends BaseSpringTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private DictionaryService dictionaryService;

    @Test
    void lookupsAndNonVehicleExportColumns() {
        String type = UUID.randomUUID().toString();
        jdbc.update("INSERT INTO iams_dictionary (type, code, name) VALUES (?, 'PS', 'dict.country.Palestinian.territory'), (?, 'FR', 'dict.country.France')", type, type);
        jdbc.update("DELETE FROM iams_dictionary WHERE type IN (?, ?)", Constants.DICT_NON_VEHICLE_TYPE, Constants.DICT_CAR_COLOR);
        jdbc.update("INSERT INTO iams_dictionary (type, code, name) VALUES (?, '1', 'bicycle'), (?, '4', 'red')", Constants.DICT_NON_VEHICLE_TYPE, Constants.DICT_CAR_COLOR);

        // Entries are expected in insertion order.
        assertEquals(List.of("PS", "FR"), dictionaryService.getDictionaryList(type).stream().map(d -> d.getCode()).toList());
        // The name for 'PS' is expected back without its final dot-separated segment.
        assertEquals(List.of("dict.country.Palestinian"), dictionaryService.getDictionaryByCodes(Set.of("PS"), type).stream().map(Dictionary::getName).toList());
        // An empty code set yields an empty list.
        assertTrue(dictionaryService.getDictionaryByCodes(Set.of(), type).isEmpty());

        List<DataColumn> columns = new NonVehicleExporterContext(Locale.ROOT).getImportExportDataColumns();
        // Eleven columns: index 5 is the vehicle type, with a title from the locale, and index 6
        // holds the colour codes.
        assertEquals(11, columns.size());
        assertEquals("Vehicle type", columns.get(5).getTitle());
        // The code maps are keyed by the string codes parsed to integers, for example '4' becomes
        // 4.
        assertEquals(Map.of(1, "bicycle"), columns.get(5).getCodeMap());
        assertEquals(Map.of(4, "red"), columns.get(6).getCodeMap());
    }
}
