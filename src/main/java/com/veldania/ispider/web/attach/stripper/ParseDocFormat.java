/*
 * Extracts plain text from a Word .doc stream with WordExtractor and stores it, stripped of
 * control characters, in the inherited text field. The path and File constructors open and close
 * the stream themselves, while the InputStream constructor leaves closing to the caller. Errors
 * are only printed, so text may stay null.
 */
package com.veldania.ispider.web.attach.stripper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.textmining.text.extraction.WordExtractor;

/**
 * 解析doc文件内容
 * 
 */
public class ParseDocFormat extends BaseParse {

  public ParseDocFormat(InputStream fileinputstream) {
    stripper(fileinputstream);
  }

  public ParseDocFormat(String inFilePath) {
    this(new File(inFilePath));
  }

  public ParseDocFormat(File doc) {
    this.inFile = doc;
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(this.inFile);
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    // The stream is closed only after extraction has fully read it.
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
    WordExtractor extrator = new WordExtractor();
    try {
      // Any exception from extraction is caught below, leaving text unchanged.
      this.text = extrator.extractText(is);
      if (this.text != null) {
        this.text = replaceNotPrintableChar(this.text);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void main(String[] args) throws FileNotFoundException {

    String infile = "f:\\需求情况分析.doc";

    FileInputStream fis = new FileInputStream(infile);

    ParseDocFormat reader = new ParseDocFormat(fis);

    System.out.println("title:" + reader.getTitle());
    System.out.println("text:" + reader.getText());
  }
}
