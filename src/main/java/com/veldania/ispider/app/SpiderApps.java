/*
 * Starts the applications named in the comma-separated spider.applications property and keeps them
 * by name until close shuts each one down and empties the map, after which getApplication returns
 * null.
 */
package com.veldania.ispider.app;

import com.veldania.common.util.Convert;
import com.veldania.ispider.Spider;

import java.util.HashMap;
import java.util.Iterator;

public class SpiderApps {
	Spider spider;
	public SpiderApps(Spider spider){
		this.spider = spider;
	}
	
	public void close(){
		Iterator it = map.keySet().iterator();
		while(it.hasNext()){
			String key = (String)it.next();
			Application app=(Application)map.get(key);
			app.close();			
		}
		map.clear();
	}
	
	HashMap map=new HashMap();
	public void startup() throws Exception{
		String ps=spider.getProperty("spider.applications");
		if(ps==null)return;
		String[] pname=Convert.split(ps, ",");
		if(pname==null)return;
		for(int i=0;i<pname.length;i++){
			// For name N the class comes from spider.application.N.class and needs a no-arg
			// constructor; if loading or startup throws, the loop stops and only earlier names
			// stay mapped, and a repeated name replaces the earlier instance in the map.
			Application app=(Application)Class.forName(spider.getProperty("spider.application."+pname[i]+".class")).newInstance();
			app.startup(spider);
			map.put(pname[i], app);
		}
	}
	
	public Application getApplication(String name){
		return (Application)map.get(name);
	}
}
