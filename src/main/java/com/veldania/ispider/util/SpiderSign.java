/*
 * Gives each machine an identifier, using the network card's MAC address when NetworkInfo returns
 * one. Otherwise it falls back to conf/spider.inf: the first run writes an id there, and later
 * runs read the same value back.
 */
package com.veldania.ispider.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;

public class SpiderSign {
    
    /*
     * 每个机器获取到一个这个id，是通过机器的网卡获得，获得不到时从本地文件获取或随机生成一个
     */
    public static String getOne() throws Exception {
        String mac = NetworkInfo.getMacAddress();
        if(mac == null) return getFromFile();
        return mac;
    }
    
    private static String getFromFile() throws Exception {
        File file;
        file = new File("conf/spider.inf");
        if(file.exists()){
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String id = reader.readLine();
            reader.close();
            return id;
        }else{
            // The new id is the MD5 of the current millisecond count. It is written with a
            // trailing newline so the first-line read on later runs returns exactly this id.
            String id = MD5.encode(String.valueOf(System.currentTimeMillis()));
            Writer writer = new FileWriter(file);
            writer.write(id);
            writer.write("\n");
            writer.close();
            return id;
        }
    }
    
    public static void main(String[] args) throws Exception {
        System.out.println(getOne());
    }
}
