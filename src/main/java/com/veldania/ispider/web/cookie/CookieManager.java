package com.veldania.ispider.web.cookie;

import java.net.URL;
import java.net.URLConnection;

/**
 * cookie管理器接口
 *
 */
public interface CookieManager {

  /**
   * 从连接中读取cookie
   * @param conn
   * @param addr
   */
  public void readCookies(URLConnection conn, URL addr);

  /**
   * 获取URL对应的cookie串
   * @param addr
   * @return
   */
  public String cookiesForURL(URL addr);

  /**
   * 添加一个cookie
   * @param c
   */
  public void add(Cookie c);

  /**
   * 当前管理的cookie数量
   */
  public int countCookies();

  /**
   * 清空当前cookies
   */
  public void clear();
}
