/*
 * Abstract base for document text extractors: a subclass's stripper fills the shared text field,
 * which getText, getTitle and getHeaderText then read.
 */
package com.veldania.ispider.web.attach.stripper;

import java.io.File;
import java.io.InputStream;

/**
 * 解析文件内容的父类
 * 
 */
public abstract class BaseParse {

  public File inFile;
  protected String text;

  protected abstract void stripper(InputStream is);

  /**
   * Takes at most the first 97 characters (or the whole text if under 100), cuts at the first
   * newline, or else appends "...". For example, a 150-character text with no early newline gives
   * 97 trimmed characters plus "...".
   */
  protected String parseTitle(String text) {
    if (text == null){
      text = "文档解析有错误,请检查原因。";
    }
    String title;
    if (text != null) {
      int len = text.length();
      if (len < 100)
        title = text.trim();
      else
        title = text.substring(0, 97).trim();

      len = title.indexOf("\n");
      if (len != -1)
        title = title.substring(0, len);
      else
        title += "...";
    }
    else
      title = "没分析到相关标题";
    return title;
  }

  public String getText() {
    return this.text;
  }

  public String getTitle() {
    return parseTitle(text);
  }

  /**
   * 将不可见字符等特殊字符过滤掉
   * @param str
   * @return
   */
  protected String replaceNotPrintableChar(String str) {
    // Covers 0x00 to 0x1F except 0x0A, so newlines survive for parseTitle while tabs and carriage
    // returns are dropped.
    String pattern = "[\\x00\\x01\\x02\\x03\\x04\\x05\\x06\\x07\\x08\\x09\\x0b\\x0c"
      + "\\x0d\\x0e\\x0f\\x10\\x11\\x12\\x13\\x14\\x15\\x16\\x17\\x18\\x19\\x1a\\x1b\\x1c\\x1d\\x1e\\x1f]";
    str = str.replaceAll(pattern, "");
    return str;
  }

  /**
   * 获取文件头部指定大小的文本
   * 
   * @param size
   * @return
   */
  public String getHeaderText(int size) {
    // Requires text to be non-null; a text no longer than size is returned whole.
    return (text.length() > size) ? text.substring(0, size) : text;
  }
}
