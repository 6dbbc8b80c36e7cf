/*
 * Checks that ExcelUtils.writeExcelFromRowIndex appends rows to a streaming workbook built over a
 * template, starting at a given row, and turns a picture path into a file hyperlink. The workbook
 * is written to a temp file and disposed, then read back with XSSF so the cells and links can be
 * inspected.
 */
package com.lanlavo.common.importExport.util;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ExcelUtilsTest {

    @Test
    void writesRowsFromIndexAndLinksPictures(@TempDir Path dir) throws Exception {
        XSSFWorkbook template = new XSSFWorkbook();
        template.createSheet("persons").createRow(0).createCell(0).setCellValue("title");
        // Wrapping the template keeps its title row at row 0, and the rows written through the
        // streaming workbook land after it.
        SXSSFWorkbook workbook = new SXSSFWorkbook(template);
        // A start index of 3 puts the first data row at row 3 and the second at row 4.
        ExcelUtils.writeExcelFromRowIndex(workbook, Arrays.asList(
                Arrays.asList("Alice", "pic/a b.jpg"),
                Arrays.asList(" Bob ", "none")), 3);
        Path file = dir.resolve("out.xlsx");
        try (FileOutputStream out = new FileOutputStream(file.toFile())) {
            workbook.write(out);
        }
        // dispose comes only after write, because it removes the temporary files the streaming
        // sheet is backed by.
        workbook.dispose();

        try (Workbook read = new XSSFWorkbook(new FileInputStream(file.toFile()))) {
            Sheet sheet = read.getSheetAt(0);
            assertEquals("title", sheet.getRow(0).getCell(0).getStringCellValue());
            // Row 2 lies between the template row and the start index and is expected to stay
            // absent.
            assertNull(sheet.getRow(2));
            assertEquals("Alice", sheet.getRow(3).getCell(0).getStringCellValue());
            Cell picture = sheet.getRow(3).getCell(1);
            assertEquals("pic/a b.jpg", picture.getStringCellValue());
            assertEquals(HyperlinkType.FILE, picture.getHyperlink().getTypeEnum());
            // The link address is expected without the space that the cell text keeps.
            assertEquals("pic/ab.jpg", picture.getHyperlink().getAddress());
            // The padded name is expected back trimmed.
            assertEquals("Bob", sheet.getRow(4).getCell(0).getStringCellValue());
            // A value such as 'none' is expected to get no hyperlink.
            assertNull(sheet.getRow(4).getCell(1).getHyperlink());
        }
    }
}
