package com.veldania.ispider.test;

import com.veldania.ispider.ctl.DataStore;

/**
 * my datastore
 */
public class MyDataStore extends DataStore {

}
