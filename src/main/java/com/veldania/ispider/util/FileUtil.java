/*
 * Static helpers for reading, writing, copying, moving and deleting files and directory trees, and
 * for loading key=value settings into Properties. Text reads either decode line by line with the
 * platform charset or gather raw bytes first. The byte path lets loadPropertiesFromFile choose
 * UTF8 or GBK with CharsetUtil.isutf8 before it hands a Reader to the shared parser. Directory
 * copies recurse into each subdirectory; they, the named-file copy, copyBatInDir and movefile's
 * fallback all copy through the File-to-File copyfile.
 */
package com.veldania.ispider.util;

import com.veldania.common.util.ByteBuffer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Properties;

public class FileUtil {
  /**
   * Decodes with the platform default charset and ends every line, the last included, with \r\n,
   * whatever line endings the file used.
   */
  public static String read(String filename) throws Exception {
    StringBuffer strb = new StringBuffer();

    BufferedReader in = new BufferedReader(new FileReader(new File(filename)));
    String line = in.readLine();
    while (line != null) {
      strb.append(line).append("\r\n");
      line = in.readLine();
    }
    in.close();
    return strb.toString();
  }

  /**
   * Collects all bytes in 1024-byte chunks and decodes only at the end, so a multi-byte character
   * split across two chunks still decodes whole.
   */
  public static String read(String filename, String charset) throws Exception {
    ByteBuffer bb = new ByteBuffer();

    InputStream in = new FileInputStream(new File(filename));

    byte[] b = new byte[1024];
    int len = in.read(b);

    while (len >= 0) {
      bb.append(b, 0, len);

      len = in.read(b);
    }
    in.close();

    return bb.toString(charset);
  }

  public static ByteBuffer readToByteBuffer(String filename) throws Exception {
    ByteBuffer bb = new ByteBuffer();

    InputStream in = new FileInputStream(new File(filename));

    byte[] b = new byte[1024];
    int len = in.read(b);

    while (len >= 0) {
      bb.append(b, 0, len);

      len = in.read(b);
    }
    in.close();

    return bb;
  }

  /**
   * FileWriter uses the platform default charset and replaces any existing content.
   */
  public static void write(String text, String filename) throws Exception {
    FileWriter out = new FileWriter(new File(filename));
    out.write(text);
    out.close();
  }

  /**
   * Errors and a failed delete are ignored; a missing file does nothing.
   */
  public static void delete(String filename) {
    try {
      File f = new File(filename);
      if (f.exists()) f.delete();
    } catch (Exception e) {
    }
  }

  public static boolean exists(String filename) throws Exception {
    File f = new File(filename);
    return f.exists();
  }

  /**
   * Deletes files at every depth but leaves root and all its subdirectories in place; a root that
   * is not a directory is skipped.
   */
  public static void clearPath(File root) throws Exception {
    File[] fs = root.listFiles();
    if (fs != null) {
      for (int i = 0; i < fs.length; i++) {
        if (fs[i].isDirectory()) clearPath(fs[i]);
        else fs[i].delete();
      }
    }
  }

  public static void copyfile(String fn0, String fn1) throws Exception {
    System.out.println("copy [" + fn0 + "] to [" + fn1 + "]");

    copyfile(new File(fn0), new File(fn1));
  }

  /**
   * Creates or truncates f1, but not its parent directories.
   */
  public static void copyfile(File f0, File f1) throws Exception {
    FileInputStream in = new FileInputStream(f0);
    FileOutputStream out = new FileOutputStream(f1);

    byte[] buff = new byte[1024];
    int len = in.read(buff);
    while (len != -1) {
      out.write(buff, 0, len);
      len = in.read(buff);
    }

    in.close();
    out.close();
  }

  /**
   * Neither stream is closed; the caller owns both.
   */
  public static void copyfile(InputStream in, OutputStream out) throws Exception {
    byte[] buff = new byte[1024];
    int len = in.read(buff);
    while (len != -1) {
      out.write(buff, 0, len);
      len = in.read(buff);
    }
  }

  /**
   * listFiles returns null only when dir0 cannot be listed, and that case throws. An empty
   * directory copies nothing but still creates dir1. Child paths are joined with a backslash.
   */
  public static void copydir(String dir0, String dir1) throws Exception {
    System.out.println("copy [" + dir0 + "] to [" + dir1 + "]");

    File srcDir = new File(dir0);
    File dstDir = new File(dir1);

    dstDir.mkdirs();

    File[] fs = srcDir.listFiles();
    if (fs == null) {
      throw new Exception("no files in  the path :" + dir0);
    } else {
      for (int i = 0; i < fs.length; i++) {
        if (fs[i].isDirectory()) {
          copydir(fs[i].getCanonicalPath(), dstDir.getCanonicalPath() + "\\" + fs[i].getName());
        } else {
          copyfile(fs[i], new File(dstDir.getAbsolutePath() + "\\" + fs[i].getName()));
        }
      }
    }
  }

  /**
   * Excludes match exact file names at every depth. Directories are never excluded, and null
   * excludes copies everything.
   */
  public static void copydir(String dir0, String dir1, String[] excludes) throws Exception {
    System.out.println("copy [" + dir0 + "] to [" + dir1 + "]");

    File srcDir = new File(dir0);
    File dstDir = new File(dir1);

    dstDir.mkdirs();

    File[] fs = srcDir.listFiles();
    if (fs == null) {
      throw new Exception("no files in  the path :" + dir0);
    } else {
      for (int i = 0; i < fs.length; i++) {
        if (fs[i].isDirectory()) {
          copydir(fs[i].getCanonicalPath(), dstDir.getCanonicalPath() + "\\" + fs[i].getName(), excludes);
        } else {
          boolean cp = true;

          if (excludes != null) {
            for (int j = 0; j < excludes.length; j++) {
              if (fs[i].getName().equals(excludes[j])) {
                cp = false;
                break;
              }
            }
          }

          if (cp) copyfile(fs[i], new File(dstDir.getAbsolutePath() + "\\" + fs[i].getName()));
        }
      }
    }
  }

  /**
   * isutf8 compares lead and continuation byte counts within a tolerance of 10. A file with no
   * high-bit bytes has all counts 0, so it reads as UTF8, which decodes ASCII the same as GBK
   * would.
   */
  public static Properties loadPropertiesFromFile(String fn) throws Exception {
    ByteBuffer bb = readToByteBuffer(fn);

    String encoding = "GBK";
    if (CharsetUtil.isutf8(bb)) {
      encoding = "UTF8";
    }

    return loadPropertiesFromFile(new StringReader(bb.toString(encoding)));
  }

  public static Properties loadPropertiesFromFile(String fn, String charset) throws Exception {
    return loadPropertiesFromFile(new InputStreamReader(new FileInputStream(new File(fn)),
        charset));
  }

  /**
   * Parses lines itself rather than with Properties.load. Lines are trimmed, lines starting with #
   * are skipped, and each line splits at its first =; lines without =, or starting with it, are
   * ignored. No escapes or continuation lines are handled, and a repeated key keeps its last
   * value.
   */
  public static Properties loadPropertiesFromFile(Reader reader) throws Exception {
    Properties props = new Properties();

    BufferedReader in = new BufferedReader(reader);
    String line = in.readLine();
    while (line != null) {
      line = line.trim();

      if ((line.length() > 0) && (line.charAt(0) != '#')) {
        int p = line.indexOf("=");

        if (p > 0) {
          if (p != line.length() - 1) {
            String k = line.substring(0, p).trim();
            props.put(k, line.substring(p + 1).trim());
          } else {
            props.put(line.substring(0, p), "");
          }
        }
      }

      line = in.readLine();
    }
    // Closing the BufferedReader also closes the passed Reader, including the stream opened by the
    // charset overload.
    in.close();

    return props;
  }

  /**
   * Prints the working directory.
   */
  public static void main(String[] argv) throws Exception {
    System.out.println(new File(".").getCanonicalPath());
  }

  /**
   * Copies only regular files whose names end in .bat, in any case, from the top level of dir0. A
   * source that cannot be listed returns quietly once dir1 exists.
   */
  public static void copyBatInDir(String dir0, String dir1) throws Exception {
    File srcDir = new File(dir0);
    File dstDir = new File(dir1);

    dstDir.mkdirs();

    File[] fs = srcDir.listFiles();
    if (fs == null) return;

    for (int i = 0; i < fs.length; i++) {
      if (fs[i].isFile() && fs[i].getName().toLowerCase().endsWith(".bat")) {
        copyfile(fs[i], new File(dstDir.getAbsolutePath() + "\\" + fs[i].getName()));
      }
    }
  }

  /**
   * renameTo can fail, for example across file systems; the file is then copied and the source
   * deleted.
   */
  public static void movefile(String fn0, String fn1) throws Exception {
    File f = new File(fn0);
    File f2 = new File(fn1);

    boolean r = f.renameTo(f2);
    if (r) {
      return;
    }

    copyfile(f, f2);
    f.delete();
  }
}
