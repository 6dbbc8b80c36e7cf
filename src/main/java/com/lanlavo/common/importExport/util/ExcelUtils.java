/*
 * Fills the first sheet of an .xlsx workbook with rows of strings, starting at a given row index,
 * and gives each written cell a shared body style with text format. writeExcelBySingleSheet loads
 * a template file, delegates to writeExcelFromRowIndex, and writes the result back over the same
 * file. The row writers reuse template rows and cells where they exist and create them otherwise.
 * They flush streamed rows whenever the row index reaches a multiple of 500. One variant turns
 * image file names into file hyperlinks, one writes plain text only, and one also counts rows in a
 * shared AtomicInteger and sends progress notifications.
 */
package com.lanlavo.common.importExport.util;

import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.commons.util.ExportFileUtils;
import com.lanlavo.obms.message.eventnotify.handler.visitor.ExtractPersonEventNotify;
import com.lanlavo.obms.message.eventnotify.info.visitor.ExportMsgInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFHyperlink;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.util.CollectionUtils;

public class ExcelUtils {
	
	private static EnhancedLogger logger = EnhancedLogger.getLogger(ExcelUtils.class);
	
	/**
	 * Only writeExcelBySingleSheet checks this limit, and it counts data rows, not the end row:
	 * startRow 5 with 60000 rows passes and ends at row 60004.
	 */
	private static final int MAX_ROWS_ONE_SHEET = 60000;

	/**
	 * 写入单sheet excel文件
	 * @param destTemplateFile
	 * @param dataList
	 * @param startRow 起始写入行
	 */
	public static void writeExcelBySingleSheet(File destTemplateFile, List<List<String>> dataList, int startRow) {
		// Each invalid case only logs and returns, so the caller gets no signal and the file stays
		// untouched.
		if(null == destTemplateFile || !destTemplateFile.exists() || CollectionUtils.isEmpty(dataList) || startRow < 0) {
			logger.error("params is error");
			return;
		}
		
		if(dataList.size() > MAX_ROWS_ONE_SHEET) {
			logger.error("max writable rows cannot exceed: " + MAX_ROWS_ONE_SHEET);
			return;
		}
		
		FileInputStream is = null;
		FileOutputStream os = null;
		try {
			is = new FileInputStream(destTemplateFile);
			// The template is wrapped in an SXSSFWorkbook, which writeExcelFromRowIndex expects.
			SXSSFWorkbook workbook = new SXSSFWorkbook(new XSSFWorkbook(is));
			// 先读取模板再打开输出流, 避免模板被提前清空
			os = new FileOutputStream(destTemplateFile);
			// An IllegalStateException from the writer is not caught by the IOException handler,
			// so it reaches the caller after finally closes both streams.
			writeExcelFromRowIndex(workbook, dataList, startRow);
			workbook.write(os);
			os.flush();
			// Deletes the temporary files that back flushed rows; this runs only when the write
			// succeeds.
			workbook.dispose();
		} catch(IOException e) {
			logger.error(e);
		} finally {
			// Each stream has its own try, so a failure closing the input still lets the output
			// close.
			if(null != is) {
				try {
					is.close();
				} catch (IOException e) {
					logger.error(e);
				}
			}
			if(null != os) {
				try {
					os.close();
				} catch (IOException e) {
					logger.error(e);
				}
			}
		}
	}
	
	/**
	 * Returns without writing if the workbook is null, the list is empty or startRow is negative;
	 * any failure while writing is logged and rethrown wrapped in IllegalStateException.
	 */
	public static void writeExcelFromRowIndex(Workbook workbook, List<List<String>> dataList, int startRow) {
		if(null == workbook || CollectionUtils.isEmpty(dataList) || startRow < 0) {
			return;
		}
		
		try {
			Sheet sheet = workbook.getSheetAt(0);
			// The cast means the workbook must be an SXSSFWorkbook; any other type throws here and
			// the catch below hands it on, so nothing is written. Existing template rows are
			// looked up on the underlying XSSF sheet because the streaming sheet does not see
			// them.
			XSSFSheet sheetAt = ((SXSSFWorkbook) workbook).getXSSFWorkbook().getSheetAt(0);
			if(null != sheet) {
				// One body style is created per call and shared by every cell; each link cell gets
				// a new link style of its own.
				CellStyle cellStyle = ExportFileUtils.createBodyCellStyle(workbook);
				//强制约束, 单元格全文本
				XSSFDataFormat dataFormat = (XSSFDataFormat) workbook.createDataFormat();
				cellStyle.setDataFormat(dataFormat.getFormat("@"));
				for (int i = 0; i < dataList.size(); i++) {
					//行数据
					List<String> data = dataList.get(i);
					// Columns beyond the data size in an existing template row keep their old
					// content; only columns 0 to size-1 are overwritten.
					Row row = sheetAt.getRow(startRow);
					if(null == row) {
						row = sheet.createRow(startRow);
					}
					// A null inner list writes no cells but still takes a row and advances
					// startRow, so it leaves a blank row.
					int column = 0;
					if(null != data) {
						column = data.size();
					}
					for (int col = 0; col < column; col++) {
						Cell cell = row.getCell(col);
						if(null == cell) {
							cell = row.createCell(col);
						}
						cell.setCellType(Cell.CELL_TYPE_STRING);
						//统一使用导出模板的样式
						cell.setCellStyle(cellStyle);
						// trimToEmpty writes "" for null and strips surrounding whitespace.
						cell.setCellValue(StringUtils.trimToEmpty(data.get(col)));
						// The match is a case-sensitive substring test, so "a.JPG" gets no link.
						// For a match, the cell shows the untrimmed value and the address drops
						// every space: " /img/a b.jpg" becomes "/img/ab.jpg".
						if(data.get(col)!=null && (data.get(col).contains(".jpg") || data.get(col).contains(".jpeg")) ) {
							CellStyle linkcellstyle= ExportFileUtils.createLinkCellStyle(workbook);
							CreationHelper  creationHelper = workbook.getCreationHelper();
							XSSFHyperlink link = (XSSFHyperlink) 
									creationHelper.createHyperlink(HyperlinkType.FILE);
							link.setAddress(data.get(col).replaceAll(" ", ""));
							cell.setCellStyle(linkcellstyle);	  
							cell.setHyperlink(link);
							cell.setCellValue(data.get(col));
						}					
						
					}
					// The flush test uses the absolute row index after the increment. With
					// startRow 3 and 1000 rows, flushes happen at indexes 500 and 1000, after 497
					// and 997 rows. Flushed rows can no longer be read back.
					startRow++;
					//防止数据量太大导致内存溢出, 都会刷新
					if(startRow % 500 == 0) {
						((SXSSFSheet) sheet).flushRows();
					}
				}
			}
		} catch(Exception e) {
			logger.error(e);
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Unlike the method above, this one looks rows up on the streaming sheet, adds no hyperlinks,
	 * and only logs failures.
	 */
	public static void writeExcelFromRowIndexWithoutHyperlink(Workbook workbook, List<List<String>> dataList, int startRow) {
		if(null == workbook || CollectionUtils.isEmpty(dataList) || startRow < 0) {
			return;
		}
		
		try {
			Sheet sheet = workbook.getSheetAt(0);
			if(null != sheet) {
				CellStyle cellStyle = ExportFileUtils.createBodyCellStyle(workbook);
				//强制约束, 单元格全文本
				XSSFDataFormat dataFormat = (XSSFDataFormat) workbook.createDataFormat();
				cellStyle.setDataFormat(dataFormat.getFormat("@"));
				for (int i = 0; i < dataList.size(); i++) {
					//行数据
					List<String> data = dataList.get(i);
					Row row = sheet.getRow(startRow);
					if(null == row) {
						row = sheet.createRow(startRow);
					}
					int column = 0;
					if(null != data) {
						column = data.size();
					}
					for (int col = 0; col < column; col++) {
						Cell cell = row.getCell(col);
						if(null == cell) {
							cell = row.createCell(col);
						}
						cell.setCellType(Cell.CELL_TYPE_STRING);
						cell.setCellStyle(cellStyle);
						cell.setCellValue(StringUtils.trimToEmpty(data.get(col)));
						
					}
					startRow++;
					// The cast needs an SXSSFSheet. With another sheet type, the
					// ClassCastException at the first 500 boundary is logged and swallowed,
					// leaving the rows written before it in place.
					if(startRow % 500 == 0) {
						((SXSSFSheet) sheet).flushRows();
					}
				}
			}
		} catch(Exception e) {
			logger.error(e);
		}
	}
	
	/**
	 * processCount is supplied by the caller, so progress adds up across several calls (for
	 * example, batches). Notifications reuse and change the same exportMsgInfo.
	 */
	public static void writeExcelFromRowIndexWithProcessNotify(Workbook workbook, List<List<String>> dataList, int startRow,
			int oneProcessWithCount, int tenProcessWithCount, AtomicInteger processCount, 
			ExportMsgInfo exportMsgInfo, ExtractPersonEventNotify notify) {
		if(null == workbook || CollectionUtils.isEmpty(dataList) || startRow < 0) {
			return;
		}
		
		try {
			Sheet sheet = workbook.getSheetAt(0);
			XSSFSheet sheetAt = ((SXSSFWorkbook) workbook).getXSSFWorkbook().getSheetAt(0);
			if(null != sheet) {
				//强制约束, 单元格全文本
				XSSFDataFormat dataFormat = (XSSFDataFormat) workbook.createDataFormat();
				CellStyle cellStyle = ExportFileUtils.createBodyCellStyle(workbook);
				cellStyle.setDataFormat(dataFormat.getFormat("@"));
				for (int i = 0; i < dataList.size(); i++) {
					//行数据
					List<String> data = dataList.get(i);
					Row row = sheetAt.getRow(startRow);
					if(null == row) {
						row = sheet.createRow(startRow);
					}
					int column = 0;
					if(null != data) {
						column = data.size();
					}
					for (int col = 0; col < column; col++) {
						Cell cell = row.getCell(col);
						if(null == cell) {
							cell = row.createCell(col);
						}
						cell.setCellType(Cell.CELL_TYPE_STRING);
						//统一使用导出模板的样式
						cell.setCellStyle(cellStyle);
						cell.setCellValue(StringUtils.trimToEmpty(data.get(col)));
						// Only ".jpg" is checked here, not ".jpeg"; spaces are stripped from the
						// address.
						if(data.get(col) != null && data.get(col).contains(".jpg")) {
							CellStyle linkcellstyle= ExportFileUtils.createLinkCellStyle(workbook);
							CreationHelper  creationHelper = workbook.getCreationHelper();
							XSSFHyperlink link = (XSSFHyperlink) 
									creationHelper.createHyperlink(HyperlinkType.FILE);
							link.setAddress(data.get(col).replaceAll(" ", ""));
							cell.setCellStyle(linkcellstyle);	  
							cell.setHyperlink(link);
							cell.setCellValue(data.get(col));
						}
					}
					startRow++;
					//防止数据量太大导致内存溢出, 都会刷新
					if(startRow % 500 == 0) {
						((SXSSFSheet) sheet).flushRows();
					}
					//进度通知
					processCount.incrementAndGet();
					// A divisor of zero or less turns that notification off. With 100 here,
					// reaching 300 rows sends ratio "3".
					if(oneProcessWithCount > 0 && processCount.get() % oneProcessWithCount == 0) {
						exportMsgInfo.setProcessRatio(String.valueOf(processCount.get() / oneProcessWithCount));
						notify.notifyExportExtractPerson(exportMsgInfo);
					}
					// With 1000 here, reaching 3000 rows sends "30". When both divisors divide the
					// count, two notifications go out and the second value is the one left in
					// exportMsgInfo.
					if(tenProcessWithCount > 0 && processCount.get() % tenProcessWithCount == 0) {
						exportMsgInfo.setProcessRatio(String.valueOf((processCount.get() / tenProcessWithCount) * 10));
						notify.notifyExportExtractPerson(exportMsgInfo);
					}
				}
			}
		} catch(Exception e) {
			// The rows written before the failure stay in the workbook.
			logger.error(e);
			throw new IllegalStateException(e);
		}
	}
}
