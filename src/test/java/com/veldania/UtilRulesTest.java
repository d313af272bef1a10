package com.veldania;

import static org.junit.Assert.*;

import com.veldania.bdb.BerkeleyDB;
import com.veldania.bdb.Table;
import com.veldania.common.util.Convert;
import com.veldania.ispider.util.MD5;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class UtilRulesTest {

	@Test
	public void convertParsesWithZeroDefaults() {
		assertEquals(12, Convert.getint(" 12 "));
		assertEquals(0, Convert.getint(null));
		assertEquals(0, Convert.getint("x"));
		assertEquals(0L, Convert.getlong(""));
		assertTrue(Convert.getboolean("TRUE"));
		assertFalse(Convert.getboolean(null));
		assertFalse(Convert.getboolean("no"));
	}

	@Test
	public void convertSplitsAndCleans() {
		assertNull(Convert.split(null, ","));
		assertArrayEquals(new String[] { "a", "b" }, Convert.split("a,,b,", ","));
		assertArrayEquals(new String[] { "u1", "u2" }, Convert.split("u1\r\nu2", "\r\n"));
		assertArrayEquals(new String[] { "html", "body" }, Convert.split("/html/body", "/"));
		assertEquals("a/b", Convert.replace("a\\b", "\\", "/"));
		assertEquals("标题", Convert.removeTag("<b>标题</b>"));
		assertEquals("2012-01-01", Convert.removeInvalidChar("2012-\n01-01", "\n"));
		assertEquals("x", Convert.trim("　x\u00a0 "));
	}

	@Test
	public void md5HexAndDigest() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.encode("abc"));
		assertEquals(16, MD5.digest("abc").length);
	}

	@Test
	public void tableKeepsKeysAcrossReopen() throws Exception {
		File dir = Files.createTempDirectory("bdb").toFile();
		BerkeleyDB db = new BerkeleyDB(dir.getPath());
		db.connect();
		Table t = db.openMD5Table("url");
		t.put(MD5.digest("http://a/1"));
		db.closeTable("url");
		db.disconn();

		db = new BerkeleyDB(dir.getPath());
		db.connect();
		t = db.openMD5Table("url");
		assertTrue(t.find(MD5.digest("http://a/1")));
		assertFalse(t.find(MD5.digest("http://a/2")));
		t.remove(MD5.digest("http://a/1"));
		assertFalse(t.find(MD5.digest("http://a/1")));
		db.closeTable("url");
		db.disconn();
	}
}
