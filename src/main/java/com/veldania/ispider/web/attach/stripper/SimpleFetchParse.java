/*
 * Runs an external SimpleFetch executable on an input file, which writes its result to the input
 * path plus ".txt". fetch runs the program, waits for it to exit, and on exit code 0 returns the
 * output file's content; any other code gives "-------". The fixed executable path and the fields
 * set in the constructor are all that fetchcore and readOutfn share.
 */
package com.veldania.ispider.web.attach.stripper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 调用外部SimpleFetch程序解析文件
 * 
 */
public class SimpleFetchParse {

  public final String EXE = "F:/eclipsedoing/spidercore/simpleFetch/SimpleFetch.exe";

  static final Logger log = Logger.getLogger(SimpleFetchParse.class);

  public String outfn;

  public String exeCmd;

  public String inputfn;

  public SimpleFetchParse(String inputfn) {
    this.outfn = inputfn + ".txt";
    this.inputfn = inputfn;
    // Only logged; the program gets its arguments as a list, so a path may hold spaces.
    this.exeCmd = EXE + " " + inputfn + " " + outfn;
    log.debug(exeCmd);
  }

  public String fetch() throws Exception {
    int sign = fetchcore();
    // The exit code is printed to standard output as well as logged.
    System.out.print(sign);
    log.debug("tester:返回信号:" + sign);
    if (sign != 0)
      return "-------";
    else
      return readOutfn();
  }

  private void close(BufferedReader br) {
    try {
      if (br != null) {
        br.close();
      }
    }
    catch (IOException e) {
      // 忽略关闭异常
    }
    finally {
      if (br != null) {
        br = null;
      }
    }
  }

  private String readOutfn() {
    File f = new File(outfn);
    if (!f.exists()) {
      // A missing output file yields an empty string rather than an error.
      return "";
    }

    BufferedReader br = null;
    StringBuffer strb = null;
    String line = "";
    try {
      br = new BufferedReader(new FileReader(f));
      strb = new StringBuffer(1024);
      while ((line = br.readLine()) != null) {
        // Lines are joined without separators, so the line breaks of the output file are lost.
        strb.append(line);
      }
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
    finally {
      close(br);
    }
    log.debug(strb.toString());
    return strb.toString();
  }

  public int fetchcore() throws Exception {
    Process p = Runtime.getRuntime().exec(new String[] { EXE, inputfn, outfn });
    // Blocks until the program exits; its exit code decides whether the output file is read.
    p.waitFor();
    return p.exitValue();
  }

  public static void main(String[] args) throws Exception {
    String[] fns = { "h:/112.pdf", };
    for (String fn : fns) {
      long btime = new Date().getTime();
      SimpleFetchParse fetcher = new SimpleFetchParse(fn);
      String relt = fetcher.fetch();
      System.out.println("time ====> " + (new Date().getTime() - btime));
      System.out.printf("\n%s\n", relt);
    }
  }
}
