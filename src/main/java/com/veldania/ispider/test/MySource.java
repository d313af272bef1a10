/*
 * Defines a sample source that always agrees to start, crawls news pages matching one URL pattern
 * to depth 2, and treats two sources as equal when their entry URLs match.
 */
package com.veldania.ispider.test;

import com.veldania.ispider.Spider;
import com.veldania.ispider.down.Source;

public class MySource extends Source {

  public boolean beginDown(Spider s) {
    return true;
  }

  public void close() {
    //do nothing
  }


  public String getEntryUrl() {
    return "http://news.sina.com.cn/";
  }

  public boolean equals(Source s) {
    return getEntryUrl().equals(s.getEntryUrl());
  }

  public long getShouldStopTime(long begin) {
    // 5 × 60 × 1000 = 300,000 ms is added to the start time.
    return begin + 5 * 60 * 1000; //５分钟以后停止
  }

  public boolean isNews() {
    return true;
  }

  public String getURLPattern() {  
    return "http://news.sina.com.cn[*].shtml";
  }

  public int getMaxDepth() {
    return 2;
  }

  public String getName() {
    return "新浪";
  }

}
