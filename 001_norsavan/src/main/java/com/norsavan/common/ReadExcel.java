/*
 * Turns an uploaded workbook into row maps. The constructor parses the stream once into wb, its
 * only state, and excelToMapList can then be called for any number of its sheets, passing each
 * cell through cellText.
 */
package com.norsavan.common;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads an uploaded .xls or .xlsx workbook for the dictionary import. Each sheet's first row is a
 * title row; every later row becomes a map with the keys "c0", "c1", ... by column.
 */
public class ReadExcel {

	private static final Logger logger = LoggerFactory.getLogger(ReadExcel.class);

	private Workbook wb;

	/**
	 * 读取上传的excel；无法读取时记录日志，之后各sheet按空处理
	 */
	public ReadExcel(InputStream is) {
		try {
			wb = WorkbookFactory.create(is);
		} catch (Exception e) {
			logger.info("读取excel失败", e);
		}
	}

	public Workbook getWb() {
		return wb;
	}

	/**
	 * 读取第sheetIndex个sheet（从0开始），跳过第一行表头和整行为空的行。
	 * 每行为 "c列号" -> 单元格文本 的map：文本原样，数字为 String.valueOf(double)（如 "12.0"），
	 * 布尔为 "true"/"false"，空单元格为空字符串；公式取计算后的值
	 */
	public List<Object> excelToMapList(Integer sheetIndex) {
		List<Object> list = new ArrayList<>();
		// An out-of-range index, such as 2 on a two-sheet workbook, gives an empty list instead of
		// the exception getSheetAt would throw.
		if (wb == null || sheetIndex == null || sheetIndex < 0 || sheetIndex >= wb.getNumberOfSheets()) {
			return list;
		}
		Sheet sheet = wb.getSheetAt(sheetIndex);
		// Starting one past getFirstRowNum skips the title row even when the sheet's top rows are
		// absent; getLastRowNum is the last index itself, hence the <=.
		for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
			Row row = sheet.getRow(r);
			// A row with no cells reports getLastCellNum as -1.
			if (row == null || row.getLastCellNum() < 0) {
				continue;
			}
			Map<String, Object> map = new HashMap<>();
			boolean empty = true;
			// getLastCellNum is one past the last cell, so a row whose only cell is in column C
			// still gets c0 and c1 as empty strings beside c2.
			for (int c = 0; c < row.getLastCellNum(); c++) {
				String value = cellText(row.getCell(c));
				if (!"".equals(value.trim())) {
					empty = false;
				}
				map.put("c" + c, value);
			}
			if (!empty) {
				list.add(map);
			}
		}
		return list;
	}

	private String cellText(Cell cell) {
		if (cell == null) {
			return "";
		}
		CellType type = cell.getCellType();
		// A formula is read by the type of its stored result, so a formula over numbers gives the
		// same text as a numeric cell.
		if (type == CellType.FORMULA) {
			type = cell.getCachedFormulaResultType();
		}
		switch (type) {
		case STRING:
			return cell.getStringCellValue();
		case NUMERIC:
			return String.valueOf(cell.getNumericCellValue());
		case BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		default:
			return "";
		}
	}
}
