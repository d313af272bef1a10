/*
 * Extracts an article's title, date, optional source and body from a page, using begin/end markers
 * read from a newline-separated setting. The setting's "order" key lists, separated by commas, the
 * steps that locate each region in turn. analyse builds the matcher, and matchElements walks the
 * steps while moving one search cursor forward through the page. parse and getText then cut out
 * the regions, strip their tags and store them on the web file. The body is also run through a
 * NewsHandler2, which collects images and anchor links, and the handler itself is kept on the file
 * for later rendering.
 */
package com.veldania.ispider.text.news;

import com.veldania.common.util.Convert;
import com.veldania.common.util.DiskFile;
import com.veldania.ispider.debug.Web;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.parse.HtmlParse;
import com.veldania.ispider.text.ana.Analyser;
import com.veldania.ispider.util.DateTool;
import com.veldania.ispider.util.HashCfg;
import com.veldania.ispider.util.SpiderMatch;

import java.util.Date;
import java.util.List;
import java.util.Properties;

public class NewsVeldaNiaAna  extends Analyser
{
    // define field
    boolean downimage;
    /**
     * Minimum image width handed to NewsHandler2; 0 disables the filter.
     */
    int minimgw;
    
    
    /**
     * With an analyser that has a SourceDown, both values come from spider properties. With an
     * analyser but no SourceDown, images stay off and the width is 0. With no analyser at all,
     * images are on and the minimum width is 200.
     */
    public NewsVeldaNiaAna()
    {
    		downimage=false;
        if(analyser!=null)
        {
        	  SourceDown sourcedown=analyser.sourcedown;;
        	  if(sourcedown!=null){
             downimage=sourcedown.getSpider().getPropertyOfboolean(
                 "image_attachment.down");
             minimgw=sourcedown.getSpider().getPropertyOfint(
                 "image_attachment.down.image.minimumWidth");
        	  }
        }
        else
        {
            downimage=true;
            minimgw=200;
        }
    }
    /**
     * Offsets into the page found by matchElements; 0 means not found, and each call starts them
     * anew.
     */
    int title_begin=0,title_end=0;
    int time_begin=0,time_end=0;
    int res_begin=0,res_end=0;
    int text_begin=0,text_end=0;  
    /**
     * Returns FAILURE when the order key is missing, the page has no content, or any marker or
     * extraction step fails. On success the page is marked as an article and is excluded from
     * further link analysis.
     */
    public int analyse(WebFile file,String setting,Properties props)
    {
        HashCfg config=new HashCfg(setting,"\n");
        String[] elems=Convert.split(config.get("order"),",");
        if(elems==null)
            return FAILURE;
        String html=file.getContent();
        if(html==null)
            return FAILURE;
        SpiderMatch match=new SpiderMatch(html,true);
        if(!matchElements(match,config,file,elems))
            return FAILURE;
        
        file.setPageType(WebFile.ARTICLE_PAGE);
        file.needLinkAnalyse=false;
        return SUCCESS;
    }
    
    /**
     * Every search starts at cursor p, so the regions must appear in the page in the listed order.
     * A start marker is located with indexEnd and an end marker with indexOf, and the two results
     * bound the region. Combined steps such as "title" do both searches; split steps such as
     * "title_beg" and "title_end" allow other markers between them. Step names not listed here are
     * ignored.
     */
    private boolean matchElements(SpiderMatch match,HashCfg config,WebFile file,String[] elems)
    {
        title_begin=title_end=time_begin=time_end=res_begin=res_end=text_begin=text_end=0;
        int p=0;
        for(int i=0;i<elems.length;i++)
        {
            if("title".equals(elems[i]))//标题
            {
                p=match.indexEnd(config.get("title_beg"),p);
                if(p<0)
                    return false;
                title_begin=p;
                p=match.indexOf(config.get("title_end"),p);
                if(p<0)
                    return false;
                title_end=p;
            }
            else if("title_beg".equals(elems[i]))
            {
                p=match.indexEnd(config.get("title_beg"),p);
                if(p<0)
                    return false;
                title_begin=p;
            }
            else if("title_end".equals(elems[i]))
            {
                p=match.indexOf(config.get("title_end"),p);
                if(p<0)
                    return false;
                title_end=p;
            }
            else if("time".equals(elems[i]))//时间
            {
                p=match.indexEnd(config.get("time_beg"),p);
                if(p<0)
                    return false;
                time_begin=p;
                p=match.indexOf(config.get("time_end"),p);
                if(p<0)
                    return false;
                time_end=p;
            }
            else if("time_beg".equals(elems[i]))
            {
                p=match.indexEnd(config.get("time_beg"),p);
                if(p<0)
                    return false;
                time_begin=p;
            }
            else if("time_end".equals(elems[i]))
            {
                p=match.indexOf(config.get("time_end"),p);
                if(p<0)
                    return false;
                time_end=p;
            }
            else if("text".equals(elems[i]))
            {//正文
                p=match.indexEnd(config.get("text_beg"),p);
                if(p<0)
                    return false;
                text_begin=p;
                p=match.indexOf(config.get("text_end"),p);
                if(p<0)
                    return false;
                text_end=p;
            }
            else if("text_beg".equals(elems[i]))
            {
                p=match.indexEnd(config.get("text_beg"),p);
                if(p<0)
                    return false;
                text_begin=p;
            }
            else if("text_end".equals(elems[i]))
            {
                p=match.indexOf(config.get("text_end"),p);
                if(p<0)
                    return false;
                text_end=p;
            }
            else if("res".equals(elems[i]))
            {//资料来源
                // Uses a separate variable for the search but copies it back into p, so the cursor
                // still advances past the source region.
                int p1=match.indexEnd(config.get("res_beg"),p);
                if(p1<0)
                    return false;
                res_begin=p1;
                p1=match.indexOf(config.get("res_end"),p1);
                if(p1<0)
                    return false;
                res_end=p1;
                p=p1;
            }
            else if("res_beg".equals(elems[i]))
            {//资料来源
                int p1=match.indexEnd(config.get("res_beg"),p);
                if(p1<0)
                    return false;
                res_begin=p1;
                p=p1;
            }
            else if("res_end".equals(elems[i]))
            {//资料来源
                int p1=match.indexOf(config.get("res_end"),p);
                if(p1<0)
                    return false;
                res_end=p1;
                p=p1;
            }
    
        }
        // Title, text and time are required and the source is optional. An end offset of 0 also
        // counts as not found.
        if(title_end==0||text_end==0||time_end==0)
            return false;
        return parse(match,config,file);
    }
    
    private boolean parse(SpiderMatch match,HashCfg config,WebFile file)
    {
        String html=match.getContent();
        // The title region is tag-stripped before it is stored.
        String t=Convert.removeTag(html.substring(title_begin,title_end));
        if(t==null)
            return false;
        file.setAttribute("title",t);
        // The date must be recognisable by DateTool in the tag-stripped time region, otherwise the
        // whole page fails.
        Date d=DateTool.findDate(Convert.removeTag(html.substring(time_begin,time_end)));
        if(d==null)
            return false;
        file.setAttribute("datetime",d);
        // Source text is stored only when both of its offsets were found in order.
        if(res_end>res_begin)
        {
            String r=Convert.removeTag(html.substring(res_begin,res_end));
            if(r==null)
                return false;
            file.setAttribute("res",r);
        }
        boolean x=getText(match,config,file);
        if(x==false)
            return false;
        file.setAttribute("content",x);
        return true;
    }
    
    /**
     * Without ad_beg and ad_end the whole body region is used. Otherwise the two values are
     * "|"-separated lists paired by index, and each pair must be found in order before text_end.
     * The text from each ad start marker up to the result of indexEnd on its end marker is
     * dropped, and a count mismatch or a missing marker fails the page. Example: body 100..500, an
     * ad start found at 200 and indexEnd of its end marker at 230 keeps 100..200 and 230..500.
     */
    private boolean getText(SpiderMatch match,HashCfg config,WebFile file)
    {
        String tx;
        String html=match.getContent();
        String ad0=config.get("ad_beg");
        String ad1=config.get("ad_end");
        if(ad0==null||ad1==null)
            tx=html.substring(text_begin,text_end);
        else
        {
            String[] ad0s=Convert.split(ad0,"|");
            String[] ad1s=Convert.split(ad1,"|");
    
            if(ad0s.length!=ad1s.length)
                return false;
            StringBuffer strb=new StringBuffer(text_end-text_begin);
            int p=text_begin;
            for(int i=0;i<ad0s.length;i++)
            {
                int p1=match.indexOf(ad0s[i],p);
                if(p1<0||p1>text_end)
                    return false;
                strb.append(html.substring(p,p1));
                p=match.indexEnd(ad1s[i],p1);
                if(p<0||p>text_end)
                    return false;
            }
            if(p<text_end)
                strb.append(html.substring(p,text_end));
            tx=strb.toString();
        }
        // addlink is true, so anchors in the body go into the link pool. The image settings come
        // from the constructor.
        NewsHandler2 th=new NewsHandler2(this,file,true,downimage,minimgw);
        HtmlParse parse=new HtmlParse(th);
            
        parse.parse(tx);
        
        List il=th.getImageList();
        if(il!=null)
            file.setAttribute("ARTICLE_IMAGE_LIST", il);
        // The handler is stored rather than its text, so later code can choose to render it with
        // or without images.
        file.setAttribute("content_NewsHandler",th);
        return true;
    }
    
    
    /**
     * Runs the analyser by hand on a setting file and a downloaded page, then prints the result
     * code and each extracted attribute.
     */
    public static void main(String[] argv) throws Exception
    {
        String setting=new String(DiskFile.read("f:\\20070319\\","temp.txt"));
        WebFile file=Web.read("http://www.ycwb.com/xkb/2007-03/29/content_1430583.htm");
        NewsVeldaNiaAna a=new NewsVeldaNiaAna();
        java.util.Properties props=new java.util.Properties();
        props.setProperty("image_attachment.down","true");
        int r=a.analyse(file,setting,props);
        System.out.println("r="+r);
        System.out.println(file.getDownDetail());
    
        System.out.println("image="+file.getAttribute("ARTICLE_IMAGE_LIST"));
        System.out.println("source="+file.getAttribute("res"));
        System.out.println("time="+file.getTextDatetime());
        System.out.println("title="+file.getTextTitle());
        System.out.println("text="+file.getTextContent());
    
    }

}
