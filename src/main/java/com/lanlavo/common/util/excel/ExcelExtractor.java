package com.lanlavo.common.util.excel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads the rows of an .xlsx file into beans.
 */
public abstract class ExcelExtractor<T> {

    private final Workbook workbook;

    protected final Locale locale;

    /**
     * The whole workbook is loaded into memory here. The stream is closed once it has been read,
     * and an IOException leaves no instance behind.
     */
    public ExcelExtractor(String path, Locale locale) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            this.workbook = new XSSFWorkbook(in);
        }
        this.locale = locale;
    }

    protected abstract List<T> convertListFromExcel();

    public Workbook getWorkbook() {
        return workbook;
    }

    /**
     * The cell's text as shown in the sheet; null for no cell.
     */
    protected String getStringValue(Cell cell) {
        // A new formatter is made on each call so that numbers and dates come out as the sheet
        // shows them in this locale.
        return cell == null ? null : new DataFormatter(locale).formatCellValue(cell);
    }

    /**
     * A date cell, or a text cell as DEFAULT_DATE_TIME_EN, read as a time in the given zone; null when the cell
     * holds neither.
     */
    protected Date getDateValue(Cell cell, TimeZone timeZone) {
        if (cell == null) {
            return null;
        }
        // Date-formatted numeric cells hold a serial day count, which is turned into a time in the
        // given zone. Other numeric cells fall through to text parsing.
        if (cell.getCellTypeEnum() == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell)) {
            return DateUtil.getJavaDate(cell.getNumericCellValue(), timeZone);
        }
        SimpleDateFormat format = new SimpleDateFormat(com.lanlavo.commons.util.DateUtil.DEFAULT_DATE_TIME_EN);
        format.setTimeZone(timeZone);
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over.
        format.setLenient(false);
        try {
            // parse(String) reads from the start and may ignore trailing text. Any cell text that
            // does not parse gives null.
            return format.parse(getStringValue(cell).trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The key whose value is the text, or null.
     */
    protected String getKeyFromValue(String text, Map<String, String> map) {
        // When several keys hold the text, the first one in the map's iteration order wins.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue().equals(text)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
