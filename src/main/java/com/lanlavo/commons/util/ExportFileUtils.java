package com.lanlavo.commons.util;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Cell styles of the exported files.
 */
public class ExportFileUtils {

    public static CellStyle createBodyCellStyle(Workbook workbook) {
        CellStyle style = workbook.createCellStyle();
        style.setBorderTop(BorderStyle.THIN);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
        return style;
    }

    public static CellStyle createLinkCellStyle(Workbook workbook) {
        // Each call adds a new style and a new font to the workbook, so build it once per workbook
        // and reuse it.
        CellStyle style = createBodyCellStyle(workbook);
        Font font = workbook.createFont();
        font.setUnderline(Font.U_SINGLE);
        font.setColor(IndexedColors.BLUE.getIndex());
        style.setFont(font);
        return style;
    }

    /**
     * The language of the export templates for the locale: Chinese outside TW, else English.
     */
    public static Locale getSupportTemplateLocal(Locale locale) {
        // zh_TW gives English; zh, zh_CN and zh_HK give Chinese.
        if (locale.getLanguage().contains("zh") && !locale.getCountry().contains("TW")) {
            return Locale.CHINESE;
        }
        return Locale.ENGLISH;
    }

    /**
     * The folder of a user's exported files.
     */
    public static String getExportFileUserFolder(Long userId) {
        // A null id gives "usernull".
        return "user" + userId;
    }

    /**
     * A file name for an export: the name followed by "_" and the time to the millisecond, e.g.
     * "AttendanceOutingReport_20240707101500123".
     */
    public static String getExportFileNameWithOutExtension(String name) {
        // Two exports of the same name in the same millisecond get the same file name.
        return name + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }
}
