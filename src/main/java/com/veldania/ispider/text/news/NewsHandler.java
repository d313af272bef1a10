/*
 * Turns the HTML parse events of one page into plain text with line breaks, while collecting the
 * page's image links and, if asked, adding anchor targets to the analyser's link pool. start and
 * end receive a tag name with its attribute text and switch on that name: block-level tags add a
 * line break, script and style set or clear flags that suppress text, and img and a tags record
 * links. text appends each text run to one shared buffer, and it also gives the open anchor its
 * title. After parsing, getContent returns the buffer and getImageList returns the collected image
 * links.
 */
package com.veldania.ispider.text.news;

import com.veldania.common.util.Convert;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.parse.HtmlHandler;
import com.veldania.ispider.text.ana.Analyser;
import com.veldania.ispider.util.SpiderHtml;

import java.util.ArrayList;
import java.util.List;

public class NewsHandler  extends HtmlHandler
{

    WebFile wfile;
    Analyser newsAna;
    /**
     * Set by an opening script or style tag and cleared by the matching closing tag. One closing
     * tag clears the flag however many opening tags came before it.
     */
    boolean inScript=false;
    boolean inStyle=false;
    boolean addlink;
    boolean downimage;
    int minimgw;
    /**
     * Created on the first accepted image and stored on the web file under ARTICLE_IMAGE_LIST at
     * that moment. It stays null when no image passes the width filter.
     */
    List imagelist;
    StringBuffer contBuf;
    /**
     * The link the pool returned for the currently open anchor. Text runs that arrive while it is
     * set become its title, and the closing a tag clears it.
     */
    Link curlink;

    /**
     * Images are collected but never written into the text, and no minimum width is applied.
     */
    public NewsHandler(Analyser ana,WebFile webfile,boolean addlink)
    {
        this.wfile=webfile;
        this.newsAna=ana;
        this.addlink=addlink;
        contBuf=new StringBuffer(512);
        downimage=false;
        minimgw=0;
    }

    /**
     * A minimgw of 0 turns the width filter off.
     */
    public NewsHandler(Analyser ana,WebFile webfile,boolean addlink,boolean downimage,int minimgw)
    {
        this.wfile=webfile;
        this.newsAna=ana;
        this.addlink=addlink;
        this.contBuf=new StringBuffer(512);
        this.downimage=downimage;
        this.minimgw=minimgw;
    }

    public void  start(String name, String value, int pos)
    {
        // When addlink is false or a script is open, an a tag matches no branch and is ignored. An
        // exception from the pool call leaves curlink as it was.
        if(addlink&&"a".equalsIgnoreCase(name)&&!inScript)
        {
            try
            {
                curlink=newsAna.addLinkToPool(wfile,SpiderHtml.getAttribute(value,"href"),1);
            }
            catch(Exception e){}
        }
        else if("img".equalsIgnoreCase(name)&&!inScript)
        {
            try
            {
                int iw=Convert.getint(SpiderHtml.getAttribute(value,"width"));
                // With minimgw 200, a width of 150 is rejected, while 300 and 0 are both accepted.
                // A width of 0 always passes, so an image that does not state a usable width is
                // kept.
                if(minimgw==0||iw==0||iw>=minimgw){
                    // The src is resolved as a sub-link of this page's link and marked with
                    // IMG_URL before it is listed.
                    Link ll=wfile.getLink().createSubLink(SpiderHtml.getAttribute(value,"src"),null,0);
                    if(imagelist==null)
                    {
                        imagelist=new ArrayList(4);
                        wfile.setAttribute("ARTICLE_IMAGE_LIST", imagelist);
                    }
                    ll.setAttribute("IMG_URL","1");
                    imagelist.add(ll);
                    // The image tag is put on a line of its own, so it never runs into the text
                    // around it.
                    if(downimage){
                        appendLine();
                        contBuf.append("<img src=");
                        appendImgUrl(contBuf,ll);
                        contBuf.append(">");
                        appendLine();                        
                    }    
                }
            }
            catch(Exception e){}
        }
        else if("p".equalsIgnoreCase(name))
        {
            // appendLine collapses repeated breaks, so nested block tags still give a single
            // newline.
            appendLine();
        }
        else if("br".equalsIgnoreCase(name))
        {
            appendLine();
        }
        else if("table".equalsIgnoreCase(name))
        {
            appendLine();
        }
        else if("tr".equalsIgnoreCase(name))
        {
            appendLine();
        }
        else if("th".equalsIgnoreCase(name))
        {
            appendLine();
        }
        else if("div".equalsIgnoreCase(name))
        {
            appendLine();
        }
        else if("hr".equalsIgnoreCase(name))
        {
            appendLine();
        }
        else if("script".equalsIgnoreCase(name))
        {
            inScript=true;
        }
        else if("style".equalsIgnoreCase(name))
        {
            inStyle=true;
        }
    }

    /**
     * The URL is the spider's showURL property (if set) followed by the converted image file name.
     * Without a SourceDown nothing is appended, and the caller's tag becomes <img src=>.
     */
    private StringBuffer appendImgUrl(StringBuffer strb,Link ll)
    {
        SourceDown sd=newsAna.getSourceDown();
        if(sd!=null)
        {
            String u=sd.getSpider().getProperty("image_attachment.down.showURL");
            if(u!=null)
                strb.append(u);
            strb.append(sd.wread.convertImgFileName(ll));
        }
        return strb;
    }

    /**
     * Only closing tags that end a block add a break. Closing br, table, th and hr tags are
     * ignored here, because their opening tags already broke the line.
     */
    public void end(String name, String value, int pos)
    {
        if("p".equalsIgnoreCase(name))
        {
            appendLine();
        }
        else if("div".equalsIgnoreCase(name))
        {
            appendLine();
        }
        else if("tr".equalsIgnoreCase(name))
        {
            appendLine();
        }
        else if("h1".equalsIgnoreCase(name))
        {
            appendLine();
        }
        else if("h2".equalsIgnoreCase(name))
        {
            appendLine();
        }
        else if("h3".equalsIgnoreCase(name))
        {
            appendLine();
        }
        else if("h4".equalsIgnoreCase(name))
        {
            appendLine();
        }
        else if("center".equalsIgnoreCase(name))
        {
            appendLine();
        }
        else if("script".equalsIgnoreCase(name))
        {
            inScript=false;
        }
        else if("style".equalsIgnoreCase(name))
        {
            inStyle=false;
        }
        else if("a".equalsIgnoreCase(name))
        {
            curlink=null;
        }
    }

    /**
     * Adds a newline only when the buffer is non-empty and does not already end in one. So "abc"
     * becomes "abc\n", a second call changes nothing, and an empty buffer never starts with a
     * newline.
     */
    private void appendLine()
    {
        int len=contBuf.length();
        if(len==0)
            return;
        if(contBuf.charAt(len-1)=='\n')
            return;
        contBuf.append("\n");
    }

    /**
     * The title is set before the script/style check, so anchor text inside a script still becomes
     * the title. Each text run overwrites it, and the last run inside the anchor wins.
     */
    public void text(String text)
    {
        if(curlink!=null)
            curlink.setTitle(text);
        if(inScript||inStyle)
            return;
        contBuf.append(text);
    }

    public String getContent()
    {
        return contBuf.toString();
    }

    /**
     * Returns null when no image was accepted.
     */
    public List getImageList()
    {
        return imagelist;
    }
}
