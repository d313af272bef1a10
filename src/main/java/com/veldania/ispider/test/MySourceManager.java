/*
 * Supplies a download list holding one MySource; each call builds a fresh list and a fresh source.
 */
package com.veldania.ispider.test;

import com.veldania.ispider.ctl.SourceManager;
import com.veldania.ispider.down.Source;

import java.util.ArrayList;
import java.util.List;

public class MySourceManager extends SourceManager {

    public List getDownSourceList() {
    
        List al = new ArrayList(8);
        Source myS = new MySource();
        al.add(myS);
        return al;
    }

}
