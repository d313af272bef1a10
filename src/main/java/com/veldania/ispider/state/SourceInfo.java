/*
 * Holds a source's name and site ID as a snapshot that can be printed or exchanged over a
 * SpiderSocket. send writes the name then the ID, and receive reads them back in the same order.
 */
package com.veldania.ispider.state;

import com.veldania.ispider.down.Source;
import com.veldania.ispider.socket.SpiderSocket;

import java.io.IOException;

/**
 * Source info
 */
public class SourceInfo {

  private String name;
  private int siteID; // siteID

  /**
   * Starts empty so receive can fill it from a socket.
   */
  public SourceInfo() {
  }

  public SourceInfo(Source source) {
    name = source.getName();
    siteID = source.getID();
  }

  public String toString() {
    StringBuffer sBuff = new StringBuffer();
    sBuff.append("\n\tSource [id=").append(getSiteID()).append("] : ").append(
        "\n\t\tname = ").append(name);
    return sBuff.toString();
  }

  public int getSiteID() {
    return siteID;
  }

  public String getName() {
    return name;
  }

  public void send(SpiderSocket socket) throws IOException {
    socket.write(name);
    socket.write(siteID);
  }

  public void receive(SpiderSocket socket) throws IOException, Exception {
    name = socket.readString();
    siteID = socket.readint();
  }
}
