/*
 * Extracts article fields with one expression applied to the whole page instead of prefix and
 * suffix pairs. First, the setting's <$#$> marker is replaced by the fragment after the last # in
 * the page's SHOWURL. Each element's config value is then a template that assemble fills with the
 * pieces the expression picked up. Datetime must parse or the page fails with an error attribute.
 * Content is parsed by a NewsHandler2 and its image list is saved, and any other field is stored
 * with its tags removed.
 */
package com.veldania.ispider.text.news;

import com.veldania.common.util.Convert;
import com.veldania.common.util.MatchDate;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.parse.HtmlParse;
import com.veldania.ispider.util.HashCfg;
import com.veldania.ispider.util.SpiderExpr;
import com.veldania.ispider.util.SpiderMatch;

import java.util.Date;
import java.util.List;
import java.util.Properties;

public class NewsArticalAna_AIM extends NewsArticalAna_M {

	
	public NewsArticalAna_AIM() {
	}

	public int analyse(WebFile file, String setting, Properties props) {
		
		// Locals here, not the instance fields, carry the image settings to NewsHandler2.
		boolean downimage = false;
		int minimgw=props!=null?Convert.getint((String)props.get("image_attachment.down.image.minimumWidth")):0;
		if(props!=null){
			if(Convert.getboolean((String)props.get("image_attachment.down"))){
					downimage=true;
			}
		}
		
		setting=convertTag(setting,file.getLink().getSHOWURL());
		if(setting==null){
			return FAILURE;
		}
		HashCfg config = new HashCfg(setting,"\n");
		SpiderExpr expr = new SpiderExpr(config.get("expr"),0,false);
		
		String html = file.getContent();
		if (html==null){ 
			return FAILURE;
		}
		// The ignoreBlank flag is passed to SpiderMatch negated.
		SpiderMatch match = new SpiderMatch(html,!config.getOfboolean("ignoreBlank"));
		
		String[] elems = Convert.split(config.get("element"), ",");

		if (elems == null)
		{
			return FAILURE;
		}
		
		// If the expression picks up nothing, the error attribute is set and the page fails before
		// any element is stored.
		List l = expr.pickUp(match);
		if(l.size()==0){
			file.setAttribute("NewsArticalAna_M.ERROR", "匹配出错");
			return FAILURE;
		}
		
		for(int i=0;i<elems.length;i++){
			String e = config.get(elems[i]);
			String v = assemble(e,l);
			if("datetime".equals(elems[i])){
				String f = config.get("datetime.format");
				Date d = MatchDate.getDate(v,f);
				if(d==null){
					file.setAttribute("NewsArticalAna_M.ERROR", "时间格式解析错误");
					return FAILURE;
				}
				else{
					file.setLastModify(d);
					file.setAttribute("datetime", d);
				}
			}
			else if("content".equals(elems[i])){
				file.setAttribute("content.html", v);
				
				boolean al=config.getOfboolean("addLinkOfContentToPool");
				NewsHandler2 th = new NewsHandler2(this,file,al,downimage,minimgw);
				HtmlParse parse = new HtmlParse(th);
				parse.parse(v);
				file.setAttribute("content_NewsHandler", th);
				
				// The image list is stored only when the handler returns one.
				List il = th.getImageList();
				if(il!=null){
					file.setAttribute("ARTICLE_IMAGE_LIST",il);
				}
				
			}
			else{
				file.setAttribute(elems[i], Convert.removeTag(v));
			}
			
		}

		file.setPageType(WebFile.ARTICLE_PAGE);
		// Unlike the prefix and suffix analyser, link analysis here follows
		// addLinkOfContentToPool.
		file.needLinkAnalyse = config.getOfboolean("addLinkOfContentToPool");
		
		
		return SUCCESS;
	}

	/**
	 * Returns null when the URL has no # or the setting has no <$#$>. For example,
	 * "page.html#sec2&k=v" gives "sec2", which replaces only the first <$#$>. Without an &, the
	 * fragment runs to the end of the URL.
	 */
	private String convertTag(String setting,String textURL) {
		
		String aimpre="#";
		int p= textURL.lastIndexOf(aimpre);
		if(p==-1){
			return null;
		}
		
		int px =textURL.indexOf("&",p+aimpre.length());
		
		String aim;
		// The & search starts after the #, so px is either -1 or greater than p.
		if(px>p){
			aim=textURL.substring(p+aimpre.length(),px);
		}
		else{
			aim=textURL.substring(p+aimpre.length());
		}
		
		
		int p1= setting.indexOf("<$#$>");
		if(p1==-1){
			return null;
		}
		
		return setting.substring(0,p1)+aim+(setting.substring(p1+"<$#$>".length()));
	}
	

	

}
