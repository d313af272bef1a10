/*
 * Splits HTML and builds paths in the convention XPath reads: a tag name, with [n] added only for
 * the second or later sibling of that name. separateHtml parses a page into an AtTag tree and
 * returns each child of the first top-level tag as a path step followed by its html.
 * findXPathByExpr finds the first offset where a SpiderExpr matches. It then descends the tree
 * towards the deepest tag that holds the whole match, building the path from the root.
 */
package com.veldania.ispider.text.autotp;

import com.veldania.ispider.debug.Web;
import com.veldania.ispider.parse.RawHtmlParse;
import com.veldania.ispider.util.SpiderExpr;
import com.veldania.ispider.util.SpiderMatch;

import java.util.List;

/**
 * 提供一些辅助用的xpath查找函数
 */
public class XPathHelper {

	/**
	 * 把父层html的第一个标签的子标签分割成一个个子html，每个子html前放其子路径
	 * 例如输入：html = <html><head>a</head><body>b</body></html>
	 * 则返回: head,<head>a</head>,body,<body>b</body>
	 * @param html
	 * @return
	 */
	public static String[] separateHtml(String html){
		if(html == null){
			return null;
		}
		AtTagHandler th = new AtTagHandler();
		RawHtmlParse parse = new  RawHtmlParse(th);
		parse.parse(html);		
		
		AtTag root = th.getRoot();				
		if(root.getChildsNum() == 0){
			return null;
		}
		root = (AtTag)root.childs.get(0);
		if(root.getChildsNum()  == 0){
			return null;
		}
		List children = root.childs;
		// Even slots hold the path step and odd slots hold the tag's html.
		String[] result = new String[root.getChildsNum()*2];
		for(int i=0;i<children.size();i++){
			AtTag at = (AtTag)children.get(i);
			//加上末尾结束标签的长度
			int end = at.end_p;
			if(at.end_value != null){
				end += at.end_value.length();
			}		
			// Counts earlier siblings with the same name, stripping any [n] from steps already
			// written. Children div, p, div give div, p, div[2].
			int order = 0;
			for(int j=0;j<i;j++){
				String name = result[j*2];
				if(name.indexOf("[") >= 0){
					name = name.substring(0,name.indexOf("["));
				}
				
				if(name.equals(at.name)){
					order ++;
				}
			}
			if(order > 0){
				result[i*2] = at.name + "[" + (order+1) + "]";
			}
			else{
				result[i*2] = at.name;					
			}
			result[i*2 +1] = html.substring(at.p, end);			
		}
		return result;
		
	}
	/**
	 * 根据正则表达式来查找给定的path
	 * @param expr 用来定位内容的表达式
	 * @param match 要查找的内容
	 * @return
	 */
	public static String findXPathByExpr(SpiderExpr expr,SpiderMatch match){
		String html = match.getContent();
		if(html == null){
			return null;
		}
		//开始尝试定位自己的path
		for(int i=0;i<html.length();i++){
			int mlen = expr.match(match, i);
			if(mlen > 0){
				//这里找到了，开始找最底部的tag和其base path
				AtTagHandler th = new AtTagHandler();
				RawHtmlParse parse = new  RawHtmlParse(th);
				parse.parse(html);
				AtTag root = th.getRoot();
				StringBuffer strb = new StringBuffer();
				//从上向下找		
				while(true){
					List l = root.childs;
					// A containing tag with no child tags ends the search with null.
					if(l == null || l.size() == 0){
						return null;
					}
					AtTag parent = root;
					for(int j=0;j<l.size();j++){
						AtTag c = (AtTag)l.get(j);
						// A child that starts exactly at the match adds its own step only if it
						// reaches at least mlen characters from i. Either way, the path is
						// complete here.
						if(c.p == i){
							int end = c.end_p;
							if(c.end_value != null){
								end += c.end_value.length();
							}		
							if(end - i >= mlen ){						
								strb.append("/").append(c.name);
								//接下来确定其他参数
								int order = 0;
								for(int k=0;k<j;k++){
									AtTag ck = (AtTag)l.get(k);
									if(ck.name.equals(c.name)){
										order++;
									}
								}
								if(order> 0){
									strb.append("[").append(order + 1).append("]");
								}																
							}
							return strb.toString();
						}
						// This child strictly contains the offset. If it ends before the match
						// does, the match runs beyond it, and the path so far names the deepest
						// tag that holds it. Otherwise the child's step is added and the descent
						// continues into it. For example, with i=100 and mlen=50, a child ending
						// at 130 gives 30 < 50, so the search stops.
						if(c.p < i && c.end_p > i){
							int end = c.end_p;
							if(c.end_value != null){
								end += c.end_value.length();
							}		
							if(end - i < mlen ){
								return strb.toString();
							}
							//命中的当前匹配标签，如/div[4]/table[2]/a[12]
							strb.append("/").append(c.name);
							//接下来确定其他参数
							int order = 0;
							for(int k=0;k<j;k++){
								AtTag ck = (AtTag)l.get(k);
								if(ck.name.equals(c.name)){
									order++;
								}
							}
							if(order> 0){
								strb.append("[").append(order + 1).append("]");
							}											
							root = c;
						}
					}
					//没有子标签包含匹配位置
					if(root == parent){
						return null;
					}
				}
			}
		}

		return null;
		
	}
	
	/**
	 * @param argv
	 */
	public static void main(String[] argv) throws Exception{
		String html = Web.read("http://bbs.rayli.com.cn/thread-51686286-1-1.html").getHtml();
		
		String es ="<div class=\"pi\"><div class=\"authi\"><a href=\"http://bbs.rayli.com.cn/forum-profile-uid-[*].html\" target=\"_blank\" class=\"xw1\">[*]</a></div></div>[*]</td><td class=\"plc\">[*]<div class=\"pi\">[*]<div class=\"pti\">[*]<div class=\"authi\">[*]<em id=\"authorposton[*]\">发表于[*]</em>[*]</div></div></div><div class=\"pct\">[*]<div class=\"pcb\"><div class=\"[*]\">[*]</div>[*]</td>[*]</tr>";
		SpiderExpr expr = new SpiderExpr(es,0,true);
		SpiderMatch m  = new SpiderMatch(html, false);
		String path = XPathHelper.findXPathByExpr(expr, m);
		System.out.println(path);
	
	}

}
