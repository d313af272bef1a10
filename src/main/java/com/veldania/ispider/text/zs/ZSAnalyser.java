/*
 * Decides how each downloaded page is interpreted, and records the chosen method in the
 * TextAnalyseMethod attribute. It first sets the page's source type from the site type, then tries
 * the configured text templates in order, then link analysis for index urls, and finally automatic
 * article extraction for news, blog and search-engine sources. Automatic analyses and misses are
 * counted in autoAnaNum and missAnaNum. onCreate must run before analyse, because it loads the
 * templates, the link analyser and the spider properties.
 */
package com.veldania.ispider.text.zs;

import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.Source;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.down.WebDomain;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.parse.Html2Text;
import com.veldania.ispider.text.SpdTextTemplet;
import com.veldania.ispider.text.TextAnalyser;
import com.veldania.ispider.text.html.Parser;

import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ZSAnalyser extends TextAnalyser
{

    final static Logger log = Logger.getLogger(ZSAnalyser.class);

    /**
     * Text templates from the source download, tried in list order.
     */
    List templates;

    LinkAnalyser linkana;

    /**
     * Spider properties, passed to every template's analyse call.
     */
    Properties props;

    @Override
    public void onCreate(SourceDown down) throws Exception
    {
        super.onCreate(down);
        this.templates = down.getTextTemplates();
        this.linkana = new LinkAnalyser();
        linkana.onCreate(down);
        this.props = down.getSpider().getProperties();
    }

    /**
     * analyse netfile
     * 
     * @param wf
     */
    @Override
    public void analyse(WebFile wf)
    {
        // Pages with a download error are skipped and no counter changes.
        if (wf.isDownErr())
            return;

        Source source = sourcedown.getSource();
        int st = source.getSiteType();
        // Site types outside these five leave the page's source type unchanged.
        switch (st)
        {
        case Source.NEWS:
            wf.setSourceType(WebFile.ST_NEWS);
            break;
        case Source.BBS:
            wf.setSourceType(WebFile.ST_BBS);
            break;
        case Source.BLOG:
            wf.setSourceType(WebFile.ST_BLOG);
            break;
        case Source.MICROBLOG:
            wf.setSourceType(WebFile.ST_MICROBLOG);
            break;
        case Source.SEARCH_ENGINE:
            wf.setSourceType(WebFile.ST_SEARCH_ENGINE);
            break;
        default:
            break;
        }

        // The first template whose link pattern matches and whose analysis succeeds wins; every
        // mismatch or failed analysis is logged to the page log and the loop moves on.
        if (templates != null)
            for (int i = 0; i < templates.size(); i++)
            {
                SpdTextTemplet tm = (SpdTextTemplet) templates.get(i);

                if (tm.match(wf.getLink()))
                {
                    if (tm.analyse(this, wf, props))
                    {
                        wf.setAttribute("TextAnalyseMethod", tm.getName());
                        return;
                    }
                    else
                    {
                        wf.getWLog().info("模板分析不成功:" + tm.getName() + ","
                                + wf.getLink());
                    }
                }
                else
                {
                    wf.getWLog().info("链接格式不匹配:" + tm.getName() + ","
                            + wf.getLink());
                }
            }

        // Index links are checked only after the templates, so a matching template takes
        // precedence over link analysis.
        if (wf.getLink().isIndexURL() || sourcedown.isIndexLink(wf.getLink()))
        {
            wf.setPageType(WebFile.INDEX_PAGE);
            linkana.analyse(wf);
            wf.setAttribute("TextAnalyseMethod", "linkana");
            this.autoAnaNum++;
            return;
        }
        // BBS and microblog sources, and sources without auto analysis, reach the miss branch
        // unless a template or the index check handled them.
        if (source.canAutoAnalyse()
                && (
                st == Source.NEWS ||
                st == Source.BLOG ||
                st == Source.SEARCH_ENGINE
                ))
        {
            Parser p = new Parser(wf.getHtml(), wf.getLink().getTitle());
            p.parse();

            // Parser type 2 is handled as an article: its text, html, title and optional datetime
            // become page attributes.
            if (p.getType() == 2)
            {
                wf.setAttribute("AUTO_ANALYSE", "true");
                wf.setAttribute("content", p.getArticle_text());
                wf.setAttribute("content.html", p.getArticle_html());
                if (p.getArticle_datetime() != null)
                    wf.setAttribute("datetime", p.getArticle_datetime());
                wf.setAttribute("title", p.getArticle_title());
                wf.setPageType(WebFile.ARTICLE_PAGE);

                putImagesTo(wf, p.getImageurllist());

                // Links found inside the article body are queued as sub-links.
                addURLsToPool(wf, p.getInArticleLinks(), 1);
                this.autoAnaNum++;
            } 
            else 
            {
            		// Non-article pages fall back to link analysis. The exception is a
            		// search-engine page whose HttpConnect_URL domain differs from the source
            		// domain, which is stored whole as the article. autoAnaNum is only incremented
            		// on that whole-page path.
            		if(st==Source.SEARCH_ENGINE){
            			
            			String d = source.getWebDomain().getDomain();
                        WebDomain wd=new WebDomain((String)wf.getAttribute("HttpConnect_URL"));
                        String dl = wd.getDomain();
                    
            			// 实际连接的域名与来源域名不同时，整页作为正文
            			if(d!=null && dl!=null && !d.equalsIgnoreCase(dl)){
            				Html2Text h2t =new Html2Text();
            				wf.setAttribute("AUTO_ANALYSE_2", "true");
            				wf.setAttribute("content", h2t.convert(wf.getContent()));
            				wf.setAttribute("content.html", wf.getContent());
            				wf.setAttribute("title", wf.getLink().getTitle());
            				wf.setPageType(WebFile.ARTICLE_PAGE);	
            				this.autoAnaNum++;
            			} else {
            				wf.setPageType(WebFile.INDEX_PAGE);
                            linkana.analyse(wf);
            			}
            		} else {
            			 wf.setPageType(WebFile.INDEX_PAGE);
                         linkana.analyse(wf);
            		}
            }
            // Set to "auto" even when the page fell back to link analysis.
            wf.setAttribute("TextAnalyseMethod", "auto");
        }
        else
        {
            this.missAnaNum++;
            wf.getWLog().warn("正文分析不成功:" + wf.getLink());
            log.warn("正文分析失败：" + source.getName() + " "
                    + source.getSiteTypeName() + " " + wf.getLink().getUrlStr());
        }
    }

    /**
     * Replaces each url string in the list, in place, with a sub-link of the page, so
     * ARTICLE_IMAGE_LIST holds Link objects; a null list leaves the attribute unset.
     */
    private void putImagesTo(WebFile wf, List imageurllist)
    {
        if (imageurllist == null)
            return;
        Link link = wf.getLink();
        for (int i = 0; i < imageurllist.size(); i++)
        {
            String u = (String) imageurllist.get(i);
            Link l = link.createSubLink(u, null, 0);
            imageurllist.set(i, l);
        }
        wf.setAttribute("ARTICLE_IMAGE_LIST", imageurllist);
    }

}
