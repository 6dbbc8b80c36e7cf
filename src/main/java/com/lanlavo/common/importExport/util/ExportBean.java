package com.lanlavo.common.importExport.util;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * An export being written: its .xlsx file, the file's address below the export address prefix, the stream and
 * workbook it is written through, and the row the next data go to.
 */
public class ExportBean {

    private final File file;

    private final String url;

    /**
     * The stream stays open with the workbook; nothing in this class closes it, so its holder
     * must.
     */
    private final FileOutputStream fileOutputStream;

    private final SXSSFWorkbook workbook;

    /**
     * The only field that can change; it has to be moved past rows already written, or the next
     * batch overwrites them.
     */
    private int rowIndex;

    public ExportBean(File file, String url, FileOutputStream fileOutputStream, SXSSFWorkbook workbook, int rowIndex) {
        this.file = file;
        this.url = url;
        this.fileOutputStream = fileOutputStream;
        this.workbook = workbook;
        this.rowIndex = rowIndex;
    }

    public File getFile() {
        return file;
    }

    public String getUrl() {
        return url;
    }

    public FileOutputStream getFileOutputStream() {
        return fileOutputStream;
    }

    public SXSSFWorkbook getWorkbook() {
        return workbook;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }
}
