/*
 * Does the same HTML-to-text work as NewsHandler, but keeps the content as a list of fragments
 * instead of one buffer. Each accepted image, when downimage is set, becomes a pair of fragments:
 * an "<img" marker followed by the image name. The content can therefore be rendered later either
 * without images (toString/getContent) or with img tags, a URL prefix and a per-name exclusion
 * list (getContentWithImage). Handlers from several pages can be merged with append, and extra
 * text or images can be added with appendContent and appendImageList.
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

public class NewsHandler2  extends HtmlHandler
{

    WebFile wfile;
    Analyser newsAna;
    boolean inScript=false;
    boolean inStyle=false;
    boolean addlink;
    boolean downimage;
    int minimgw;
    List imagelist;
    /**
     * Image names that getContentWithImage leaves out. They are compared with equals against the
     * name fragment that follows each marker.
     */
    List removeimagelist;
    /**
     * Holds text runs, single "\n" separators and marker/name pairs. Both renderers rely on a name
     * fragment directly following every "<img" marker.
     */
    List<String> contlist;
    Link curlink;

    public NewsHandler2(Analyser ana,WebFile webfile,boolean addlink)
    {
        this.wfile=webfile;
        this.newsAna=ana;
        this.addlink=addlink;
        contlist=new ArrayList<String>();
        downimage=false;
        minimgw=0;
    }

    public NewsHandler2(Analyser ana,WebFile webfile,boolean addlink,boolean downimage,int minimgw)
    {
        this.wfile=webfile;
        this.newsAna=ana;
        this.addlink=addlink;
        this.contlist=new ArrayList<String>();
        this.downimage=downimage;
        this.minimgw=minimgw;
    }

    public void  start(String name, String value, int pos)
    {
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
                if(minimgw==0||iw==0||iw>=minimgw){
                    Link ll=wfile.getLink().createSubLink(SpiderHtml.getAttribute(value,"src"),null,0);
                    if(imagelist==null)
                    {
                        imagelist=new ArrayList(4);
                        wfile.setAttribute("ARTICLE_IMAGE_LIST", imagelist);
                    }
                    ll.setAttribute("IMG_URL","1");
                    imagelist.add(ll);
                    if(downimage){
                        // The marker and the name are added one after the other, which keeps the
                        // pair adjacent in contlist.
                        appendImage();
                        appendImgUrl(ll);
                    }    
                }
            }
            catch(Exception e){}
        }
        else if("p".equalsIgnoreCase(name))
        {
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

    private void appendImage()
    {
        contlist.add("<img");
    }

    /**
     * Stores the converted local file name when a SourceDown exists, and the absolute URL
     * otherwise. No prefix is added here; getContentWithImage adds it when rendering.
     */
    private void appendImgUrl(Link ll)
    {
        SourceDown sd=newsAna.getSourceDown();
        if(sd!=null)
        {
            contlist.add(sd.wread.convertImgFileName(ll));
        }
        else
        {
            contlist.add(ll.getUrlStr());
        }
    }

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
     * Only a fragment that is exactly "\n" counts as a line end. A text run ending in a newline
     * does not, so after "abc\n" another "\n" is still added.
     */
    private void appendLine()
    {
        int len=contlist.size();
        if(len==0)
            return;
        if("\n".equals(contlist.get(len-1)))
             return;
        contlist.add("\n");
    }

    public void text(String text)
    {
        if(curlink!=null)
            curlink.setTitle(text);
        if(inScript||inStyle)
            return;
        // Each run is kept as its own fragment. Nothing is joined until rendering.
        contlist.add(text);
    }

    /**
     * Gives the text without images, as built by toString.
     */
    public String getContent()
    {
        return toString();
    }


    /**
     * The header is the showURL property, with a missing SourceDown or property treated as empty.
     * A marker consumes the fragment after it; a marker at the very end is dropped, and null or
     * removed names are skipped. Example: ["abc","<img","a.jpg","def"] with header "/i/" gives
     * abc\n<img src="/i/a.jpg">def. The image starts on a new line, but no break is forced after
     * it.
     */
    public String getContentWithImage()
    {
        SourceDown sd=newsAna.getSourceDown();
        String header="";
        if(sd!=null)
        {
            header=sd.getSpider().getProperty("image_attachment.down.showURL");
        }
        if(header==null)
            header="";
        StringBuffer strb=new StringBuffer();
        for(int i=0;i<contlist.size();i++)
        {
            String s=contlist.get(i);
            if("<img".equals(s))
            {
                i++;
                if(i<contlist.size())
                {
                    s=contlist.get(i) ;
                    if(isremoved(s))
                        continue;
                    if(strb.length()>=1&&strb.charAt(strb.length()-1)!='\n')
                        strb.append("\n");
                    strb.append("<img src=\"").append(header).append(s).append("\">");
                }
                continue;
            }
            strb.append(s);
        }
        return strb.toString();
    }


    /**
     * Skips each marker together with its name, so the example above renders as "abcdef".
     */
    public String toString()
    {
        StringBuffer strb=new StringBuffer();
        for(int i=0;i<contlist.size();i++)
        {
            String s=contlist.get(i);
            if("<img".equals(s))
            {
                i++;
                continue;
            }
            strb.append(s);
        }
        return strb.toString();
    }

    public List getImageList()
    {
        return imagelist;
    }

    /**
     * Appends nh's fragments unchanged, markers included, and then concatenates its image and
     * removal lists without removing duplicates. An image list created here is not stored on the
     * web file the way start stores one.
     */
    public void append(NewsHandler2 nh)
    {
        if(nh==null)
            return;
        for(int i=0;i<nh.contlist.size();i++)
        {
            contlist.add(nh.contlist.get(i));
        }

        List im=nh.getImageList();
        if(im!=null)
        {
            if(imagelist==null)
            {
                imagelist=new ArrayList();
            }
            for(int i=0;i<im.size();i++)
            {
                imagelist.add(im.get(i));
            }
        }
        List rim=nh.getRemoveImageList();
        // The removal list is merged last, so returning early here still leaves the content and
        // images merged.
        if(rim==null)
            return;
        if(removeimagelist==null)
        {
            removeimagelist=new ArrayList();
        }
        for(int i=0;i<rim.size();i++)
        {
            removeimagelist.add(rim.get(i));
        }
    }

    /**
     * Breaks the line first unless the content is empty or already ends in a "\n" fragment, then
     * adds c as a single fragment. A null c changes nothing.
     */
    public void appendContent(String c)
    {
        if(c==null)
            return;
        appendLine();
        contlist.add(c);
    }

    public void appendImageList(List im)
    {
        if(im==null)
            return;
        if(imagelist==null)
        {
            imagelist=new ArrayList();
        }
        for(int i=0;i<im.size();i++)
        {
            imagelist.add(im.get(i));
        }
    }


    /**
     * The name must match exactly what appendImgUrl stored: the local file name when a SourceDown
     * exists, otherwise the URL.
     */
    public void removeimage(String im)
    {
        if(removeimagelist==null)
            removeimagelist=new ArrayList();
        removeimagelist.add(im);
    }

    public List getRemoveImageList()
    {
        return removeimagelist;
    }
    
    /**
     * A null name counts as removed, so an image with no name is never rendered. The check is a
     * linear scan with equals.
     */
    private boolean isremoved(String im)
    {
        if(im==null)
            return true;
        if(removeimagelist==null)
            return false;
        for(int i=0;i<removeimagelist.size();i++)
        {
            if(im.equals(removeimagelist.get(i)))
                return true;
        }
        return false;
    }
}
