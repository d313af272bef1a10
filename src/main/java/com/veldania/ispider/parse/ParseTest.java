/*
 * Times how long HtmlParse takes on a downloaded page and counts anchors. It prints each anchor's
 * href and text, every text chunk inside an anchor, and every comment it receives.
 */
package com.veldania.ispider.parse;

import com.veldania.ispider.debug.Web;
import com.veldania.ispider.util.SpiderHtml;

/*
 * 测试 Html 解析 性能
 */
public class ParseTest extends HtmlHandler
{
	public ParseTest()
	{
		// Clears the inherited handleComment flag before parsing begins.
		handleComment = false;
	}
	
	public static void main(String argv[]) throws Exception
	{
		ParseTest pt = new ParseTest();
	
		long	t0 = System.currentTimeMillis();
		
		String url = "http://www.xcar.com.cn/bbs/viewthread.php?tid=11004586&page=1";
		
		String html = Web.read(url).getHtml();
	
		System.out.print("down time="+(System.currentTimeMillis()-t0));
		
		HtmlParse parse = new HtmlParse(pt,null);
		
		long t1 = System.currentTimeMillis();
		
		parse.parse(html);
		
		System.out.print("ananlyse time="+(System.currentTimeMillis()-t1) + " link num:" + pt.anum);
	}
	
	int anum = 0;
	boolean ina = false;
	String atext;
	String ahref;
	
	public void start(String name, String value, int pos)
	{
		if( !"a".equalsIgnoreCase(name) ) return;
		
		ina = true;
		
		ahref = SpiderHtml.getAttribute(value, "href");
		
		anum++;
	}
	
	public void end(String name, String value, int pos)
	{
		if( !"a".equalsIgnoreCase(name) ) return;
		
		ina = false;
		
		System.out.println(ahref + " | " + atext);
	}
	
	public void text(String text)
	{
		if( ina )
		{
			System.out.println("text:" + text);
		}
		// Every text callback overwrites atext, so at a closing anchor it holds only the latest
		// chunk seen.
		atext = text;
	}
	
	public void comment(String c,int pos)
	{
		System.out.println("comment:" + c);
	}
}
