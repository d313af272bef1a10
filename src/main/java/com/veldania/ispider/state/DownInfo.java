/*
 * Captures a snapshot of one running SourceDown (source name and ID, start time, thread and queue
 * counts, download count and status) so it can be printed or carried over a SpiderSocket. The
 * constructor reads the live object once. send and receive then move the same eight values in a
 * fixed order, so a receiving side rebuilds it with the no-argument constructor followed by
 * receive.
 */
package com.veldania.ispider.state;

import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.socket.SpiderSocket;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SourceDown info
 */
public class DownInfo {

  private String name; // source name

  private String beginTimeStr; // SourceDown begin time string

  private int siteID; // source.siteID

  private int downThread; // countDownThread

  private int waitLink; // countWaitLink

  private int maxDownThread; // SourceDown.maxDownThread

  private int downNum; // downNum

  private int status; // source status

  /**
   * Leaves all fields at their defaults until receive fills them from a socket.
   */
  public DownInfo() {
  }

  public DownInfo(SourceDown sourcedown) {
    name = sourcedown.getSource().getName();
    siteID = sourcedown.getSource().getID();
    // begintime is treated as epoch milliseconds and formatted to the minute in the JVM's default
    // time zone, so seconds are dropped.
    beginTimeStr = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(
        sourcedown.begintime));
    downThread = sourcedown.countDownThread();
    waitLink = sourcedown.countWaitLink();
    maxDownThread = sourcedown.maxDownThread;
    downNum = sourcedown.wread.getDownNum();
    status = sourcedown.getStatus();
  }

  /**
   * Prints only the name, start time, thread and queue counts and thread limit; downNum and status
   * are left out.
   */
  public String toString() {
    StringBuffer sBuff = new StringBuffer();
    sBuff.append("\n\tSource [id=").append(getSiteID()).append("] : ").append(
        "\n\t\tname = ").append(name);
    sBuff.append("\n\t\tbeginTimeStr = ").append(beginTimeStr).append(
        "\n\t\tdownThread = ").append(downThread).append(
        "\n\t\twaitLink = ").append(waitLink).append("\n\t\tmaxDownThread = ")
        .append(maxDownThread);
    return sBuff.toString();
  }

  public String getBeginTimeStr() {
    return beginTimeStr;
  }

  public int countDownThread() {
    return downThread;
  }

  public int countWaitLink() {
    return waitLink;
  }

  public int getDownNum() {
    return downNum;
  }

  public int getMaxDownThread() {
    return maxDownThread;
  }

  public int getSiteID() {
    return siteID;
  }

  public String getName() {
    return name;
  }

  public int getStatus() {
    return status;
  }

  /**
   * This write order is the wire format: two strings, then six ints. receive must read in exactly
   * this order or every later field shifts.
   */
  public void send(SpiderSocket socket) throws IOException {
    socket.write(name);
    socket.write(beginTimeStr);
    socket.write(siteID);
    socket.write(downThread);
    socket.write(waitLink);
    socket.write(maxDownThread);
    socket.write(downNum);
    socket.write(status);
  }

  public void receive(SpiderSocket socket) throws IOException, Exception {
    name = socket.readString();
    beginTimeStr = socket.readString();
    siteID = socket.readint();
    downThread = socket.readint();
    waitLink = socket.readint();
    maxDownThread = socket.readint();
    downNum = socket.readint();
    status = socket.readint();
  }
}
