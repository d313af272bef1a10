/*
 * Decides whether a downloaded page is a news article by matching it against the scopeExpr entry
 * of a newline-separated template. On success it fills the WebFile with the article that Parser
 * extracts from the last captured piece of the match. The article's text, title, optional date,
 * images and in-article links are stored on the file, and the page type is set to article.
 */
package com.veldania.ispider.text.frame;

import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.WebFile;
import com.veldania.ispider.text.ana.Analyser;
import com.veldania.ispider.text.html.Parser;
import com.veldania.ispider.util.HashCfg;
import com.veldania.ispider.util.SpiderExpr;
import com.veldania.ispider.util.SpiderMatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 这是Spider框架的新闻分析器<br>
 * 使用新闻的判断规则来判断是不是新闻.
 */
public class FrameAna_News extends Analyser {

	/**
	 * 新闻分析的唯一入口
	 * @param file 被分析的网页
	 * @return 1 = 是新闻 -1 = 不是新闻
	 */
	@Override
	public int analyse(WebFile file,String templetStr,Properties props){
		HashCfg config = new HashCfg(templetStr,"\n");
		SpiderExpr expr = new SpiderExpr(config.get("scopeExpr"),0,false);
		String html = file.getContent();
		if(html == null){
			return FAILURE;
		}
		SpiderMatch match = new SpiderMatch(html);
		ArrayList list = new ArrayList(8);
		// A negative result means there is no match from offset 0; list collects the captured
		// pieces.
		if(expr.match(match, 0, list) < 0){//从位置0开始匹配
			return FAILURE; 
		}
		if(list.size() == 0){
			//没有命中，这个文档不是新闻。
 			return FAILURE;
		}
		else{
			//取最后一个捕获的内容作为正文来解析
			Parser p = new Parser((String)list.get(list.size()-1),null);
			p.parse();
			file.setAttribute("content", p.getArticle_text());
			
			// "datetime" is set only when the parser found one, so readers of the file must allow
			// for it being absent.
			if(p.getArticle_datetime() != null)
				file.setAttribute("datetime", p.getArticle_datetime());
			
			file.setAttribute("title",    p.getArticle_title());
			
			file.setPageType(WebFile.ARTICLE_PAGE);
			
			//文章中包含的图片URL信息，放到WebFile的私有信息中
			putImagesTo(file, p.getImageurllist());
			
			//把在页面包含的地址加入到分析池里
			addURLsToPool(file, p.getInArticleLinks(), 1);
			
			return SUCCESS;
		}
	
	}
	
	/**
	 * 把图片URL生成子Link，然后放一个图片Link List到WebFile私有信息中。
	 * @param wf
	 * @param imageurllist 
	 */
	private void putImagesTo(WebFile wf, List imageurllist ){
		if(imageurllist == null) return;
		
		Link link = wf.getLink();
		for(int i=0; i<imageurllist.size(); i++){
			String u = (String)imageurllist.get(i);
			// Each URL string is replaced in place by a sub-link of the page's Link, so the
			// parser's own list ends up holding Link objects. That list is stored under
			// ARTICLE_IMAGE_LIST; a null list stores nothing.
			Link subLink = link.createSubLink(u, null, 0);
			imageurllist.set(i, subLink);
		}
		wf.setAttribute( "ARTICLE_IMAGE_LIST", imageurllist );
	}
	

}
