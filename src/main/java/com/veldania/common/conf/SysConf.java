/*
 * Loads a key=value properties file and decodes it as UTF-8 rather than the ISO-8859-1 that
 * Properties.load(InputStream) assumes; the reader is closed even when loading fails.
 */
package com.veldania.common.conf;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * 读取系统配置文件(key=value, UTF-8)
 */
public class SysConf {
	String file;

	public SysConf(String file) {
		this.file = file;
	}

	public Properties read() throws IOException {
		Properties props = new Properties();
		Reader r = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			props.load(r);
		} finally {
			r.close();
		}
		return props;
	}
}
