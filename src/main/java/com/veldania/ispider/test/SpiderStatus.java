/*
 * Command-line client that loads spider.conf, connects to the spider's socket on this host at the
 * configured port, requests its status, then reads a SpiderInfo reply and prints it.
 */
package com.veldania.ispider.test;

import com.veldania.ispider.Spider;
import com.veldania.ispider.socket.SpiderSocket;
import com.veldania.ispider.state.SpiderInfo;

import java.net.InetAddress;
import java.net.Socket;

public class SpiderStatus {
  public SpiderStatus() {
  }

  public static void main(String[] args) throws Exception {
    Spider.configure("spider.conf");
    Spider spider = Spider.getInstance();
    int port = spider.getPropertyOfint("SpiderSocket.port");

    SpiderSocket server = new SpiderSocket(new Socket(InetAddress.
                                                      getLocalHost(), port));
    server.send(2); // send status command
    SpiderInfo si = new SpiderInfo();
    // Blocks until the full reply arrives. Fields are read in the order SpiderInfo.send writes
    // them.
    si.receive(server); // wait for the info
    System.out.println(si); // print spider info
    server.close();
  }

}
