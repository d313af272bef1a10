/*
 * Opens a Berkeley DB Java Edition environment in one directory and opens named databases inside
 * it, each wrapped in a Table and remembered by name. Call connect first, because openMD5Table
 * uses the environment that connect creates and would throw a NullPointerException without it.
 * closeTable closes a remembered table and forgets it, and disconn syncs and closes the
 * environment.
 */
package com.veldania.bdb;

import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;

import java.io.File;
import java.util.Hashtable;

public class BerkeleyDB {
	
	String path;
	/**
	 * Cache size in bytes passed to setCacheSize; the default is 1024*1024 = 1048576.
	 */
	long   cacheSize = 1024*1024;
	
	EnvironmentConfig   envConfig;
	Environment dbEnvironment;

	public BerkeleyDB(String path){
		this.path = path;
	}
	public BerkeleyDB(String path,long cachesize){
		this.path = path;
		this.cacheSize = cachesize;
	}
	public void connect() throws Exception{
		 envConfig = new EnvironmentConfig();
		//如果数据库不存在则创建一个
		 envConfig.setAllowCreate(true);
		//设置缓存大小
		 envConfig.setCacheSize(cacheSize);
		//存放数据库的文件夹
		dbEnvironment = new Environment(new File(path),envConfig);
		
	}
	
	public void disconn() throws Exception{
		// Does nothing if connect never ran; sync comes before close so buffered writes are
		// flushed first.
		if (dbEnvironment != null){
			dbEnvironment.sync();
			dbEnvironment.close();
		}
	}		
	/**
	 * Open tables keyed by name; opening the same name again replaces the earlier entry, so
	 * closeTable only reaches the latest Table for that name.
	 */
	Hashtable alltable = new Hashtable(8);
	
	public Table openMD5Table(String tablename) throws Exception{
		//数据库配置
		DatabaseConfig dbConfig = new DatabaseConfig();
		dbConfig.setAllowCreate(true);
		//open db
		Database myDatabase = dbEnvironment.openDatabase(null,tablename,
		dbConfig);		 
		Table lt = new Table(myDatabase);
		alltable.put(tablename, lt);		
		return lt;
	}
	
	public void closeTable(String tablename) throws Exception {
		Table lt  = (Table)alltable.get(tablename);
		if (lt != null){
			lt.close();
			alltable.remove(tablename);
		}
		
	}
	
	public static void main(String []arg) throws Exception{
		BerkeleyDB bdb = new BerkeleyDB("\\test",1024000);
		bdb.connect();
		Table t = bdb.openMD5Table("123");
		t.put("123".getBytes());
		
		Table t1 = bdb.openMD5Table("345");
		t1.put("456".getBytes());
		t.close();
		t1.close();
		t1 = bdb.openMD5Table("345");
		System.out.println(t1.find("456".getBytes()));
		System.out.println(t1.find("123".getBytes()));
		
		t1.close();
		
		t1 = bdb.openMD5Table("123");
		System.out.println(t1.find("456".getBytes()));
		System.out.println(t1.find("123".getBytes()));		
		t1.close();
		
		bdb.disconn();
	}
	public Environment getDbEnvironment() {
		return dbEnvironment;
	}

}
