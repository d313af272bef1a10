package com.veldania.ispider.parse;

import com.veldania.ispider.debug.Web;
import com.veldania.ispider.util.SpiderHtml;

import java.util.ArrayList;
import java.util.List;

/**
 * 去掉 html 页面中的所有标签
 * 	 
 * 使用方法：
 * 		String text = HtmlSlim.parse(html, true);
 *
 * 可收集页面链接 和 文本
 */
public class HtmlSlim extends HtmlHandler
{
	/**
	 * Set on a script start tag and cleared on its end tag; while set, no tag or text reaches the
	 * output.
	 */
	boolean inScript = false;
	boolean inCSS = false;
	boolean inA = false;

	StringBuffer strb;
	boolean removeAnchor;	// 是否 删除 A标签里面的内容 以及 也删除 A 标签
	
	/**
	 * 
	 * @param removeA : 是否不连 a 标签及其内容 收集到 输出结果中
	 */
	public HtmlSlim(boolean removeA)
	{
		// Initial capacity is 5 << 10 = 5120 chars; the buffer is never reset, so one instance
		// serves a single convert call.
		strb = new StringBuffer(5 << 10);
		removeAnchor = removeA; 
	}

	boolean collectA = false;
	List links;
	
	/**
	 * 
	 * @param collectA : 是否收集连接
	 */
	public void setCollectA(boolean collectA) 
	{
		this.collectA = collectA;
	}

	TagA curA = null;
	
	/**
	 * 
	 * @return List
	 * 
	 * List : each member type is TagA
	 * default value is null
	 * 
	 * 	用于保存解析到的 连接地址
	 */
	public List getAnchors()
	{
		return links;
	}

	private void addLink(String u)
	{
		if( u == null ) return;

		if( links == null ) links = new ArrayList(8);
		
		// curA always points at the most recent link, so text inside a later anchor is never added
		// to an earlier one.
		curA = new TagA();
		links.add(curA);
		curA.setHref(u);
	}
	
	public void start(String name, String value, int pos)
	{
		if( "SCRIPT".equalsIgnoreCase(name) )
		{
			inScript = true;
		}
		else if( "style".equalsIgnoreCase(name) )
		{
			inCSS = true;
		}
		else if( inScript || inCSS ) // script , style 忽略
		{
		}
		else
		{
			if( "a".equalsIgnoreCase(name) )
			{
				if( collectA ) // 收集 链接
				{
					String u = SpiderHtml.getAttribute(value, "href");
					addLink(u);
				}
					
				inA = true;
			}
			
			// Once inside an anchor with removeAnchor on, every start tag is dropped, not just the
			// a tag itself.
			if( removeAnchor && inA )
			{
				return; // remove a
			}
			
			strb.append(value);			
		}
	}

	public void end(String name, String value, int pos)
	{
		if( "SCRIPT".equalsIgnoreCase(name) )
		{
			inScript = false;
		}
		else if( "style".equalsIgnoreCase(name) )
		{
			inCSS = false;
		}
		else if( inScript || inCSS ) // script , style 忽略
		{
		}
		else
		{
			if( "a".equalsIgnoreCase(name) )
			{
				// Cleared before the removeAnchor check, so text after </a> is kept even when the
				// end tag itself is dropped.
				inA = false;
				curA = null;
				
				if( removeAnchor )
				{
					return; // remove /a
				}
			}
			
			strb.append(value).append("\r\n");
		}
	}

	public void text(String text)
	{
		if( inA )
		{
			if( curA != null )
			{
				curA.appendTitle(text);
			}
			
			if( removeAnchor ) return;
		}
		
		if( inScript || inCSS ) return; // script , style 忽略
		
		strb.append(text);
	}

	/*
	 * 转换 html 
	 */
	public String convert(String html)
	{
		// Passing null as the second argument leaves the tag filter to HtmlParse.
		HtmlParse parse = new HtmlParse(this, null);
		parse.parse(html);
		
		return strb.toString();
	}
	
	/**
	 * 将 html 转为纯文本格式
	 * 			
	 * @param removeA : 是否不连 a 标签及其内容 收集到 输出结果中
	 */
	public static String parse(String html,boolean removeA)
	{
		HtmlSlim h2t = new HtmlSlim(removeA);
		return h2t.convert(html);
	}

	public static void main(String argv[]) throws Exception
	{
		String html = Web.visit("http://sports.sina.com.cn/o/2004-02-09/1527764342.shtml").getContent();
		
		long t1 = System.currentTimeMillis();
		
		String text = parse(html,true);
		
		System.out.println("html="+html);
		System.out.println("\n\n\ntext="+text);		

		System.out.println("total time="+(System.currentTimeMillis()-t1));
	}
}
