package com.lanlavo.obms.log;

import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.importExport.util.ExcelUtils;
import com.lanlavo.common.importExport.util.ExportBean;
import com.lanlavo.commons.auth.TokenInfo;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.ExportFileUtils;
import com.lanlavo.commons.util.ResourceBundleUtil;
import com.lanlavo.commons.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Writes an attendance report export: an .xlsx of one sheet whose first row holds the template's column titles in
 * the locale, then one row per view object; zipped (with the password, if not empty) when a password is given. The
 * file goes to upload/temp (export type "1": upload/open)/yyyy-MM-dd/user&lt;id&gt;/obms/attendance/export/ below
 * the program's folder, which is served at the same path.
 */
public class AttendanceLogExportHandler<V> {

    private final String exportType;

    private final Locale locale;

    private final List<String> columnKeys;

    private final Function<V, List<String>> rowOf;

    protected AttendanceLogExportHandler(String exportType, Locale locale, List<String> columnKeys,
                                         Function<V, List<String>> rowOf) {
        this.exportType = exportType;
        this.locale = locale;
        this.columnKeys = columnKeys;
        this.rowOf = rowOf;
    }

    /**
     * Opens the file fileName.xlsx with the template's sheet and column titles.
     */
    public ExportBean exportDataInfoExpressStart(String fileName, String templateKey, Long userId) {
        // One folder per day and user: exportType "1" gives upload/open/, anything else
        // upload/temp/, then today's date in DEFAULT_DATE_FORMAT and the user's folder.
        String folder = "upload/" + ("1".equals(exportType) ? "open" : "temp") + "/"
                + DateUtil.convertDate2String(new Date(), DateUtil.DEFAULT_DATE_FORMAT) + "/"
                + ExportFileUtils.getExportFileUserFolder(userId) + "/obms/attendance/export/";
        // On disk the file lies below Constants.projectPath; the URL handed back is the same
        // relative folder with a leading slash.
        File file = new File(Constants.projectPath + folder + fileName + ".xlsx");
        try {
            // If the folders can't be made, the FileOutputStream below throws and the IOException
            // is rethrown unchecked.
            file.getParentFile().mkdirs();
            // Keeps at most 100 rows in memory and flushes older ones to temporary files; dispose
            // in closeOutStreamAndCreateZip removes them.
            SXSSFWorkbook workbook = new SXSSFWorkbook(100);
            // The sheet is named after the template key.
            workbook.createSheet(templateKey);
            List<String> titles = new ArrayList<>();
            for (String key : columnKeys) {
                titles.add(ResourceBundleUtil.get(key, locale));
            }
            // Titles take row 0, which is why the bean starts at row index 1 for data.
            ExcelUtils.writeExcelFromRowIndexWithoutHyperlink(workbook, Collections.singletonList(titles), 0);
            // The stream opened here is closed only in closeOutStreamAndCreateZip, so every caller
            // must reach that method.
            return new ExportBean(file, "/" + folder + file.getName(), new FileOutputStream(file), workbook, 1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Adds a row per view object after the rows written.
     */
    public ExportBean addDataToFile(ExportBean bean, List<V> vos) {
        List<List<String>> rows = new ArrayList<>();
        for (V vo : vos) {
            rows.add(rowOf.apply(vo));
        }
        ExcelUtils.writeExcelFromRowIndexWithoutHyperlink(bean.getWorkbook(), rows, bean.getRowIndex());
        // Keeps the next free row: index 1 with 50 rows written becomes 51.
        bean.setRowIndex(bean.getRowIndex() + rows.size());
        return bean;
    }

    /**
     * Writes and closes the file; with a password (even an empty one) zips it into fileName.zip beside it, encrypted
     * when the password is not empty, and deletes the .xlsx.
     */
    public void closeOutStreamAndCreateZip(ExportBean bean, String fileName, String encryptPass, TokenInfo tokenInfo) {
        // try-with-resources closes the stream even if write fails, and dispose runs afterwards
        // either way.
        try (FileOutputStream out = bean.getFileOutputStream()) {
            bean.getWorkbook().write(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            bean.getWorkbook().dispose();
        }
        // Null skips zipping and leaves the .xlsx in place; an empty password still zips.
        if (encryptPass != null) {
            File file = bean.getFile();
            try {
                ZipUtils.zipFileAndEncrypt(file.getPath(), new File(file.getParentFile(), fileName + ".zip").getPath(),
                        encryptPass, "UTF-8");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Reached only after zipping succeeded; a failed zip throws first and keeps the .xlsx.
            file.delete();
        }
    }
}
