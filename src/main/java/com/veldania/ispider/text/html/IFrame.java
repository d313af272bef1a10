/*
 * Models the iframe element as a plain Tag named "iframe".
 */
package com.veldania.ispider.text.html;

/**这个类抽象为IFrame 
 */
public class IFrame extends Tag {

    public IFrame(){
        super("iframe");
    }
}
