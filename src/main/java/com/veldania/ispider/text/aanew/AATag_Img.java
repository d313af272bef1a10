/*
 * Image node that keeps its tag's alt attribute, trimmed; a missing or empty alt is stored as
 * null, so getAlt gives null or non-empty text.
 */
package com.veldania.ispider.text.aanew;

import com.veldania.ispider.util.SpiderHtml;

public class AATag_Img extends AATag {

    String alt;

    public AATag_Img(String name, String v) {
        super(name, v);
        alt = SpiderHtml.getAttribute(v, "alt");
        if (alt != null) {
            alt = alt.trim();
            if (alt.length() == 0)
                alt = null;
        }
    }

    public boolean isImg() {
        return true;
    }

    public String getAlt() {
        return this.alt;
    }

}
