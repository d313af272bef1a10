/*
 * Checked exception for cookie handling failures, carrying only a message.
 */
package com.veldania.ispider.web.cookie;

/**
 * Cookie异常基类
 */
public class CookieException extends Exception {

  private static final long serialVersionUID = 3197013594633688617L;

  public CookieException(String message) {
    super(message);
  }

}
