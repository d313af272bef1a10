/*
 * Wraps a Berkeley DB Database keyed by byte arrays. find reports whether a key is stored, put
 * stores a key with a value or alone, remove deletes it, and close closes the database.
 */
package com.veldania.bdb;

import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.LockMode;
import com.sleepycat.je.OperationStatus;

/**
 * 一个Berkeley DB表: 以字节数组为键
 */
public class Table {
	Database db;
	/**
	 * This is the value stored by put(key), so a key alone marks membership.
	 */
	static final byte[] EMPTY = new byte[0];

	public Table(Database db) {
		this.db = db;
	}

	public boolean find(byte[] key) throws Exception {
		DatabaseEntry data = new DatabaseEntry();
		return db.get(null, new DatabaseEntry(key), data, LockMode.DEFAULT) == OperationStatus.SUCCESS;
	}

	public void put(byte[] key) throws Exception {
		put(key, EMPTY);
	}

	public void put(byte[] key, byte[] value) throws Exception {
		db.put(null, new DatabaseEntry(key), new DatabaseEntry(value));
	}

	public void remove(byte[] key) throws Exception {
		db.delete(null, new DatabaseEntry(key));
	}

	public void close() throws Exception {
		db.close();
	}
}
