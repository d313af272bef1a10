/*
 * Extracts PDF text by running the xpdf tools pdfinfo and pdftotext as external processes and
 * stores the result, stripped of control characters, in the inherited text field. The result is
 * pdfinfo's error text and document information, then a separator line, then the page text. Only
 * the path constructor extracts anything; the InputStream stripper does nothing.
 */
package com.veldania.ispider.web.attach.stripper;

import com.veldania.common.util.ByteBuffer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ParsePdfFormatByXpdf extends BaseParse{
  
  /**
   * Paths are relative to the working directory of the JVM.
   */
  public final String PDFINFO = "./xpdf-3.01pl2-win32/pdfinfo.exe";
  public final String PDFTOTEXT = "./xpdf-3.01pl2-win32/pdftotext.exe";
  
  public static void main(String[] args) throws IOException {
    String filename = "d:\\重构.pdf";
    ParsePdfFormatByXpdf test = new ParsePdfFormatByXpdf(filename);
    System.out.println(test.getText());
  }

  public ParsePdfFormatByXpdf(String inFilePath) {
    this.inFile = new File(inFilePath);
    stripper(inFilePath);
  }
  
  protected void stripper(InputStream is) {
  }

  protected void stripper(String inFilePath) {
    try {
      this.text = extractText(inFilePath);
      if (this.text != null) {
        this.text = replaceNotPrintableChar(this.text);
      }
    }
    catch (Exception e) {
      // Only the message is printed, so text stays null on failure.
      System.out.println(e.getMessage());
    }
  }

  public String extractText(String inFile) throws IOException {
    // 参数分开传递,文件路径中的空格不会被拆分
    String[] infocmd = { PDFINFO, inFile }; // 进入文件信息分析
    // "-" sends the text to standard output, and GBK output matches the decoding in
    // getStringFromInputStream.
    String[] totextcmd = { PDFTOTEXT, "-enc", "GBK", inFile, "-" }; // 格式化为文本
    StringBuffer sb = new StringBuffer(10240);

    Process p = Runtime.getRuntime().exec(infocmd);
    // 错误信息
    DataInputStream dis = new DataInputStream(p.getErrorStream());
    // The error stream is read to its end before the normal output is read.
    String msg = getStringFromInputStream(dis);
    if (msg.length() > 0) {
      sb.append("分析pdf文件有错误信息,请查看:\n").append(msg);
    }
    // 正确信息
    dis = new DataInputStream(p.getInputStream());
    msg = getStringFromInputStream(dis);
    if (msg.length() > 0) {
      sb.append(msg).append("\n").append("-------以上为文档相关信息-----------\n");
    }
    // 格式化为文本; its warnings are dropped, so a full error pipe cannot block it
    p = new ProcessBuilder(totextcmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    dis = new DataInputStream(p.getInputStream());
    msg  =  getStringFromInputStream(dis);
    sb.append(msg);
    
    return sb.toString();
  }
  
  public String getStringFromInputStream(DataInputStream in) throws IOException {
    ByteBuffer bb = new ByteBuffer(4096);
    int count = 0;
    byte b[] = new byte[1024];
    // Reads until end of stream, then closes it; decoding waits until all bytes are collected, so
    // characters split across 1024-byte reads are not cut apart.
    while ((count = in.read(b)) >= 0) {
      bb.append(b, 0, count);
    }
    in.close();
    return bb.toString("GBK");
  }
}
