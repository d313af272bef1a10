/*
 * Turns the start, end and text callbacks of an HTML parser into a tree of AATag nodes, as
 * AutoAnaNormal does through HtmlParse. cur is the node that new tags and text attach to: start
 * moves into the node createTag returns, and end moves to whatever close returns. Script and style
 * tags create no node; they only suppress text until they end. Flags for linked a, b or strong, h1
 * to h4 and center elements are copied onto the nodes.
 */
package com.veldania.ispider.text.aanew;

import com.veldania.ispider.parse.HtmlHandler;
import com.veldania.ispider.util.SpiderHtml;

public class AATagHandler extends HtmlHandler {

    /**
     * Empty-named top node that getRoot hands out.
     */
    AATag root;
    AATag cur;

    public AATagHandler() {
        handleComment = true;
        root = new AATag("", "");
        cur = root;
    }

    boolean isScript = false;
    boolean inStyle = false;
    boolean inA = false;
    boolean inB = false;
    boolean inH = false;
    boolean inCenter = false;

    /**
     * The new node takes inA before this tag updates the flag, so an a node carries the link state
     * of its surroundings rather than its own.
     */
    public void start(String name, String value, int pos) {
        if ("script".equals(name)) {
            isScript = true;
        } else
            if (name.equals("style")) {
                inStyle = true;
            } else {
                cur = cur.createTag(name, value);
                cur.inA = this.inA;
            }

        if (inCenter)
            cur.inCenter = true;

        // Only an href longer than two characters after trimming marks text as link text, so a
        // value such as "#" or "/" does not.
        if ("a".equals(name)) {
            String href = SpiderHtml.getAttribute(value, "href");
            if (href != null && href.trim().length() > 2) {
                inA = true;
            }

        } else if ("b".equals(name) || "strong".equals(name)) {
            this.inB = true;
        } else if (("h1".equals(name) || "h2".equals(name) || "h3".equals(name) || "h4".equals(name))) {
            inH = true;
        } else if ("center".equals(name)) {
            inCenter = true;
        }
    }

    /**
     * The flags are plain booleans, so the first closing b, heading or center tag clears its flag
     * even while a same-named tag is still open.
     */
    public void end(String name, String value, int pos) {
        if ("script".equals(name)) {
            isScript = false;
        } else
            if (name.equals("style")) {
                inStyle = false;
            } else {
                cur = cur.close(name, value);
            }

        if ("a".equals(name)) {
            inA = false;
        } else if ("b".equals(name) || "strong".equals(name)) {
            inB = false;
        } else if (("h1".equals(name) || "h2".equals(name) || "h3".equals(name) || "h4".equals(name))) {
            inH = false;
        } else if ("center".equals(name)) {
            inCenter = false;
        }
    }

    public void text(String text) {
        if (isScript || inStyle)
            return;
        AATag_Text at = new AATag_Text(text);
        cur.addTag(at);
        at.inA = this.inA;
        at.inB = inB;
        at.inH = inH;
        at.inCenter = inCenter;
    }

    public AATag getRoot() {
        return root;
    }

    /**
     * Closes open tags from the innermost outward until cur is back at root or close yields null,
     * then closes root itself; call it once parsing ends.
     */
    public void finish() {
        while (cur != root) {
            cur = cur.close(cur.name, null);
            if (cur == null)
                break;
        }
        root.close(null, null);
    }
}
