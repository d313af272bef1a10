/*
 * Extracts text from an .xls workbook with POI's HSSF model and stores it, stripped of control
 * characters, in the inherited text field. Each sheet contributes its name on one line and then
 * one line per existing row, with each non-blank cell's value followed by a comma. The path and
 * File constructors open and close the stream themselves; the InputStream constructor leaves
 * closing to the caller. Errors are only printed.
 */
package com.veldania.ispider.web.attach.stripper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 使用Apache的POI解析excel文件内容
 * 
 */
public class ParseExcelFormat extends BaseParse {

  public ParseExcelFormat(InputStream fileinputstream) {
    stripper(fileinputstream);
  }

  public ParseExcelFormat(String inFilePath) {
    this(new File(inFilePath));
  }

  public ParseExcelFormat(File excel) {
    this.inFile = excel;
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(this.inFile);
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    stripper(fis);
    try {
      if (fis != null) {
        fis.close();
      }
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  protected void stripper(InputStream is) {
    try {
      this.text = extractText(is);
      if (this.text != null) {
        this.text = replaceNotPrintableChar(this.text);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  @SuppressWarnings("deprecation")
  public String extractText(InputStream is) throws IOException {
    HSSFWorkbook book = new HSSFWorkbook(is);
    if (book == null) {
      return null;
    }
    // 提取文本
    StringBuffer strBuf = new StringBuffer(10240);
    // 循环sheet页
    for (int i = 0; i < book.getNumberOfSheets(); i++) {
      HSSFSheet sheet = book.getSheetAt(i);
      // 放上名字
      strBuf.append(book.getSheetName(i)).append("\n");
      // 循环行
      for (int j = sheet.getFirstRowNum(); j <= sheet.getLastRowNum(); j++) {
        HSSFRow row = sheet.getRow(j);
        if (row == null) {
          continue;
        }
        // 循环单元格
        for (int k = row.getFirstCellNum(); k <= row.getLastCellNum(); k++) {
          HSSFCell cell = row.getCell((short) k);
          if (cell == null) {
            continue;
          }
          // 放上单元格内容
          switch (cell.getCellType()) {
            case HSSFCell.CELL_TYPE_NUMERIC:
              // Numbers come out as doubles, so 3 is written as "3.0".
              strBuf.append(cell.getNumericCellValue()).append(',');
              break;
            case HSSFCell.CELL_TYPE_STRING:
              strBuf.append(cell.getRichStringCellValue().getString()).append(',');
              break;
            case HSSFCell.CELL_TYPE_FORMULA:
              // The formula text, such as SUM(A1:A3), is written, not its computed result.
              strBuf.append(cell.getCellFormula()).append(',');
              break;
            case HSSFCell.CELL_TYPE_BLANK:
              // Blank cells add nothing, not even a comma.
              break;
            case HSSFCell.CELL_TYPE_BOOLEAN:
              strBuf.append(cell.getBooleanCellValue()).append(',');
              break;
            case HSSFCell.CELL_TYPE_ERROR:
              strBuf.append(cell.getErrorCellValue()).append(',');
              break;
          }
        }
        // Each row keeps its trailing comma, so a row holding "a" and 2 becomes "a,2.0,\n".
        strBuf.append("\n");
      }
    }
    return strBuf.toString();
  }

  public static void main(String[] args) throws FileNotFoundException {

    String infile = "f:\\1.xls";

    ParseExcelFormat reader = new ParseExcelFormat(infile);

    System.out.println("title:" + reader.getTitle());
    System.out.println("text:" + reader.getText());
  }
}
