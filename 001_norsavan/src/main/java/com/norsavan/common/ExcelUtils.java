package com.norsavan.common;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads the first sheet of an .xls or .xlsx file whose first row holds the column titles.
 */
public class ExcelUtils {

	/**
	 * 读取第一个sheet：第一行为表头，其后每行转为 表头 -> 单元格文本 的map，整行为空的行跳过。
	 * 日期单元格为 yyyy-MM-dd HH:mm:ss，数字为不带科学计数法的文本（如 12.5、3），空单元格为空字符串
	 */
	public static List<Map<String, String>> readExcel(File file) throws IOException {
		List<Map<String, String>> list = new ArrayList<>();
		try (Workbook wb = WorkbookFactory.create(file, null, true)) {
			if (wb.getNumberOfSheets() == 0) {
				return list;
			}
			Sheet sheet = wb.getSheetAt(0);
			Row head = sheet.getRow(sheet.getFirstRowNum());
			if (head == null) {
				return list;
			}
			List<String> titles = new ArrayList<>();
			for (int c = 0; c < head.getLastCellNum(); c++) {
				titles.add(cellText(head.getCell(c)).trim());
			}
			for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null) {
					continue;
				}
				Map<String, String> map = new LinkedHashMap<>();
				boolean empty = true;
				for (int c = 0; c < titles.size(); c++) {
					String value = cellText(row.getCell(c));
					if (!"".equals(value.trim())) {
						empty = false;
					}
					map.put(titles.get(c), value);
				}
				if (!empty) {
					list.add(map);
				}
			}
		}
		return list;
	}

	private static String cellText(Cell cell) {
		if (cell == null) {
			return "";
		}
		CellType type = cell.getCellType();
		if (type == CellType.FORMULA) {
			type = cell.getCachedFormulaResultType();
		}
		switch (type) {
		case STRING:
			return cell.getStringCellValue();
		case NUMERIC:
			if (DateUtil.isCellDateFormatted(cell)) {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cell.getDateCellValue());
			}
			return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
		case BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		default:
			return "";
		}
	}
}
