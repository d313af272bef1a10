/*
 * Load test that fills the "url" database in md5urls with one entry per integer from 1 upward,
 * using the MD5.digest bytes of the number's decimal text as both key and value. After every 1000
 * puts it appends environment, lock and config statistics to je.log in the same directory.
 */
package com.veldania.bdb;

import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.veldania.ispider.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BerkeleyDBTest {

	public static void main(String[] args) throws Exception{
		String path = "md5urls";
		
		new File(path).mkdirs();
		BerkeleyDB berkeleydb = new BerkeleyDB(path,1024000);
		berkeleydb.connect();
		Table md5t = berkeleydb.openMD5Table("url");
		FileOutputStream fos =  new FileOutputStream(path+"/je.log");
		for (int i = 1; i < Integer.MAX_VALUE; i++){
			System.out.println(i);
			byte [] data = MD5.digest(String.valueOf(i));
			md5t.put(data, data);
			if (i %1000==0){
				printlog(berkeleydb,fos);
			}
		}
		fos.flush();fos.close();
	}
	/**
	 * Builds one text block from the three statistics sections and writes it with the platform
	 * default charset; fos stays open between calls, so the blocks accumulate.
	 */
	private static void printlog(BerkeleyDB bdb, FileOutputStream fos) throws DatabaseException, IOException {
		Environment env = bdb.getDbEnvironment();
		StringBuffer sb = new StringBuffer(1024);
		sb.append("\nEnvironmentStats:").append(env.getStats(null));
		sb.append("\nLockStats:").append(env.getLockStats(null));
		sb.append("\nConfig:").append(env.getConfig());
		fos.write(sb.toString().getBytes());
	}
}
