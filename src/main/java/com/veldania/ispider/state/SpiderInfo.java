/*
 * Gathers a status report for the whole spider: its state text, thread and source limits, JVM
 * memory figures, download speeds, server address, a message, and one entry per running and per
 * waiting source. init fills it from a live Spider and Runtime. send writes it to a SpiderSocket
 * and receive rebuilds it on the other side, field by field in the same order, with each array
 * preceded by its length and element data handled by DownInfo and SourceInfo. toString renders
 * whichever of these values are present.
 */
package com.veldania.ispider.state;

import com.veldania.ispider.Spider;
import com.veldania.ispider.down.Source;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.socket.SpiderSocket;
import com.veldania.ispider.util.NetUtil;

import java.io.IOException;
import java.util.List;

/**
 * spider info
 *
 */
public class SpiderInfo {

  public SpiderInfo() {
  }

  private String statusStr; // status String
  private int maxThreads; // Spider.maxThreads
  private int maxSourceDown; // Spider.maxSourceDown
  private long maxMemory; // Runtime.maxMemory()
  private long totalMemory; // Runtime.totalMemory()
  private long freeMemory; // Runtime.freeMemory()
  private int[] downSpeed; // Spider.downSpeed
  private int status; // Spider.status
  private String serverIP; // serverip
  boolean working; // Spider.isWorking()
  String veldaniaMessage;

  private DownInfo[] sourceDownArray; // Spider.getSourceDownList
  private SourceInfo[] sourceWaitArray; // Spider.getSourceWaitList

  /**
   * Must run before send or toString for them to report anything. Memory and list values are taken
   * at this moment and are only replaced by another init or receive.
   */
  public void init(Spider spider, Runtime runtime) {
    statusStr = this.getStatusStr(spider);
    downSpeed = spider.getDownSpeed();
    maxThreads = spider.downMng.maxThreads;
    maxSourceDown = spider.downMng.maxSourceDown;
    status = spider.getStatus();
    working = spider.isWorking();
    // Shifting right by 20 divides by 1,048,576, giving whole megabytes rounded down; for example
    // 268,435,456 bytes becomes 256.
    maxMemory = runtime.maxMemory() >> 20;
    totalMemory = runtime.totalMemory() >> 20;
    freeMemory = runtime.freeMemory() >> 20;
    // An explicit host.ip property takes priority over the address NetUtil looks up for this
    // machine.
    if (spider.getProperty("host.ip") != null)
      serverIP = spider.getProperty("host.ip");
    else
      serverIP = NetUtil.getLocalHostIP();
    veldaniaMessage = spider.getVeldaniaMessage();

    // append sourceDownList info
    List downList = spider.getSourceDownList();
    // A null list leaves the array null, which send encodes as a count of zero. Each element must
    // be a SourceDown or the cast throws ClassCastException.
    if (downList != null) {
      sourceDownArray = new DownInfo[downList.size()];
      for (int i = 0; i < sourceDownArray.length; i++) {
        SourceDown sourcedown = (SourceDown) downList.get(i);
        sourceDownArray[i] = new DownInfo(sourcedown);
      }
    }
    // append sourceWaitList info
    List waitList = spider.getSourceWaitList();
    if (waitList != null) {
      sourceWaitArray = new SourceInfo[waitList.size()];
      for (int i = 0; i < sourceWaitArray.length; i++) {
        Source source = (Source) waitList.get(i);
        sourceWaitArray[i] = new SourceInfo(source);
      }
    }
  }

  public int getStatus() {
    return status;
  }

  public DownInfo[] getSourceDownArray() {
    return sourceDownArray;
  }

  public SourceInfo[] getSourceWaitArray() {
    return sourceWaitArray;
  }

  public String getStatusStr() {
    return statusStr;
  }

  public int getMaxThreads() {
    return maxThreads;
  }

  public int getMaxSourceDown() {
    return maxSourceDown;
  }

  public long getMaxMemory() {
    return maxMemory;
  }

  public long getTotalMemory() {
    return totalMemory;
  }

  public long getFreeMemory() {
    return freeMemory;
  }

  public int[] getDownSpeed() {
    return downSpeed;
  }

  public String getServerIP() {
    return serverIP;
  }

  public boolean isWorking() {
    return working;
  }

  public String getMessage() {
    return veldaniaMessage;
  }

  /**
   * Maps the spider's state to a label. STOP gives "stopping...." while work is still running and
   * "stoped." once it is not. WORK gives "working.", and any other value gives "pause.".
   */
  public String getStatusStr(Spider spider) {
    // status 2: stop, 1: start, otherwise paused
    if (spider.status == Spider.STOP) {
      if (spider.isWorking())
        return "stopping....";
      else
        return "stoped.";
    } else {
      if (spider.status == Spider.WORK)
        return "working.";
      else
        return "pause.";
    }
  }

  public String toString() {
    StringBuffer sBuff = new StringBuffer();
    sBuff.append("==== SpiderInfo ====").append("\n\tstatusStr = ").append(
        statusStr).append("\n\tmaxThreads = ").append(maxThreads).append(
        "\n\tmaxSourceDown = ").append(maxSourceDown).append(
        "\n\tmaxMemory = ").append(maxMemory).append("\n\ttotalMemory = ")
        .append(totalMemory).append("\n\tfreeMemory = ").append(freeMemory);
    sBuff.append("\n\tdownSpeed = ");
    // Each loop checks for null so an unfilled instance, or one that received empty arrays, prints
    // empty sections instead of failing.
    for (int i = 0; downSpeed != null && i < downSpeed.length; i++) {
      sBuff.append(downSpeed[i]).append(" ");
    }
    sBuff.append("\n\t---- SourceDown: ----");
    for (int i = 0; sourceDownArray != null && i < sourceDownArray.length; i++) {
      sBuff.append(sourceDownArray[i].toString());
    }
    sBuff.append("\n\t---- SourceWait: ----");
    for (int i = 0; sourceWaitArray != null && i < sourceWaitArray.length; i++) {
      sBuff.append(sourceWaitArray[i].toString());
    }
    return sBuff.toString();
  }

  public void receive(SpiderSocket socket) throws Exception {
    statusStr = socket.readString();
    maxThreads = socket.readint();
    maxSourceDown = socket.readint();
    maxMemory = socket.readlong();
    totalMemory = socket.readlong();
    freeMemory = socket.readlong();
    // Each array is announced by a count. A count of zero or less skips allocation and leaves the
    // field as it was, which on a fresh instance is null.
    int len = socket.getint();
    if (len > 0) {
      downSpeed = new int[len];
      for (int i = 0; i < len; i++) {
        downSpeed[i] = socket.readint();
      }
    }
    status = socket.readint();
    serverIP = socket.readString();
    working = socket.readboolean();
    veldaniaMessage = socket.readString();
    //for sourcedown array
    len = socket.getint();
    if (len > 0) {
      sourceDownArray = new DownInfo[len];
      for (int i = 0; i < len; i++) {
        sourceDownArray[i] = new DownInfo();
        sourceDownArray[i].receive(socket);
      }
    }
    //for sourcewait array
    len = socket.getint();
    if (len > 0) {
      sourceWaitArray = new SourceInfo[len];
      for (int i = 0; i < len; i++) {
        sourceWaitArray[i] = new SourceInfo();
        sourceWaitArray[i].receive(socket);
      }
    }
  }

  /**
   * Writes the layout receive expects. A null array is sent as a count of 0, so on a fresh
   * receiving instance a null array and an empty one both arrive as null.
   */
  public void send(SpiderSocket socket) throws IOException {
    socket.write(statusStr);
    socket.write(maxThreads);
    socket.write(maxSourceDown);
    socket.write(maxMemory);
    socket.write(totalMemory);
    socket.write(freeMemory);
    if (downSpeed != null) {
      socket.write(downSpeed.length);
      for (int i = 0; i < downSpeed.length; i++) {
        socket.write(downSpeed[i]);
      }
    } else
      socket.write(0);
    socket.write(status);
    socket.write(serverIP);
    socket.write(working);
    socket.write(veldaniaMessage);
    //for sourcedown array
    if (sourceDownArray != null) {
      socket.write(sourceDownArray.length);
      for (int i = 0; i < sourceDownArray.length; i++) {
        sourceDownArray[i].send(socket);
      }
    } else
      socket.write(0);
    //for sourcewait array
    if (sourceWaitArray != null) {
      socket.write(sourceWaitArray.length);
      for (int i = 0; i < sourceWaitArray.length; i++) {
        sourceWaitArray[i].send(socket);
      }
    } else
      socket.write(0);
  }

}
