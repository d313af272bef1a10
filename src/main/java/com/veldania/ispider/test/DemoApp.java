package com.veldania.ispider.test;

import com.veldania.ispider.Spider;
import com.veldania.ispider.app.Application;

/**
 * Minimal Application that only prints a console line on startup and another on close.
 */
public class DemoApp extends Application {
  public void startup(Spider s) throws Exception {
    System.out.println("begin dempapp");
  }

  public void close() {
    System.out.println("dempapp closed");
  }
}
