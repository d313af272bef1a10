/*
 * Converts script-embedded text to plain text: pickAndConvert can first extract values with a
 * pattern and rebuild a string from a formula, then applies unicode_convert and escape_convert in
 * that order. Both converters copy unrecognised sequences through unchanged and return null for
 * null input.
 */
package com.veldania.ispider.parse;

import com.veldania.ispider.util.FormulaTool;
import com.veldania.ispider.util.SpiderExpr;
import com.veldania.ispider.util.SpiderMatch;

import java.util.List;

public class JavaScriptDecode
{
	public static String pickAndConvert(String html,String expr, String formula,boolean unicodeC,boolean escapeC)
	{
		if( html == null ) return html;
		
		// Extraction runs only when both pattern and formula are non-empty, and if the pattern
		// finds nothing the original html is kept.
		if( expr != null && expr.length() > 0 &&
			formula != null && formula.length() > 0 )
		{
			SpiderExpr ex = new SpiderExpr(expr,0,true);
			
			List values = ex.pickUp(new SpiderMatch(html, false));
			
			if( values == null ) // pickup fail
			{
				;
			}
			else // pickup success
			{
				html = FormulaTool.assembleString(formula, values);
			}
		}
		
		if( html != null )
		{
			if( unicodeC ) html = unicode_convert(html);
			
			if( escapeC ) html = escape_convert(html);				
		}
		
		return html;
	}
	
	public static String unicode_convert(String html)
	{
		if( html == null ) return null;
		
		StringBuffer strb = new StringBuffer(); // 转换为 sb
		byte[] bb = new byte[2];
		int p=0;
		int len = html.length();
		while( true )
		{
			int p1 = html.indexOf("\\u",p);	
			if( p1 < 0 ) break; // finish
			
			strb.append(html.substring(p, p1));
			
			// An escape needs six characters. With fewer left, the loop stops and the tail check
			// copies everything from the backslash on.
			if( (len-p1) < 6 )
			{
				p = p1;
				break;
			}
			
			// 4 个 16 进制的字符
			boolean match = true;
			// Each pass packs two hex digits into one byte, high nibble first, so backslash-u 0041
			// yields bytes 0x00 and 0x41. A high digit such as f wraps negative in the byte cast
			// but keeps the right bits.
			for(int i=0;i<2;i++)
			{
				bb[i] = 0;
				char c = html.charAt(p1+2+2*i);
				if( '0' <= c && c <= '9' )
				{
					bb[i] = (byte)((c - '0') << 4);
				}
				else if( 'a' <= c && c <= 'f' )
				{
					bb[i] = (byte)((c - 'a' + 10) << 4);						
				}
				else if( 'A' <= c && c <= 'F' )
				{
					bb[i] = (byte)((c - 'A' + 10) << 4);						
				}
				else // 不是 16 进制的字符
				{
					match = false;
					break;
				}
				
				c = html.charAt(p1+2+2*i+1);
				if( '0' <= c && c <= '9' )
				{
					bb[i] += (byte)((c - '0'));
				}
				else if( 'a' <= c && c <= 'f' )
				{
					bb[i] += (byte)((c - 'a' + 10));						
				}
				else if( 'A' <= c && c <= 'F' )
				{
					bb[i] += (byte)((c - 'A' + 10));						
				}
				else // 不是 16 进制的字符
				{
					match = false;
					break;
				}
			}
			
			if( match ) // \ u 之后 跟着 4 个 16 进制的字符
			{
				try
				{
					// If decoding fails, only the backslash-u is copied and scanning resumes after
					// it, so the four digits come out as ordinary text.
					strb.append(new String(bb, "unicode"));
					p = p1 + 6;
				}
				catch(Exception e)
				{
					strb.append("\\u");
					p = p1 + 2;
				}
			}
			else // 直接 copy 
			{
				strb.append("\\u");
				p = p1 + 2;
			}
		} // while end
			
		if( p != html.length() ) // 有未处理的字符串
		{
			strb.append(html.substring(p)); // 将其追加进来
		}
		
		return strb.toString();		
	}
	
	/*
	 * 采用 类似 c 语言 的 转换变成 相应的字符串
	 */
	public static String escape_convert(String js)
	{
		if( js == null ) return null;
		
		int jslen = js.length();

		StringBuffer strb = new StringBuffer();
		
		int i ;
		
		// Stopping one short of the end keeps charAt(++i) in range. The tail check copies a final
		// unpaired character, including a lone trailing backslash.
		for(i=0;i<jslen-1;i++)
		{
			char c = js.charAt(i);
			if( c == '\\' )
			{
				char c1 = js.charAt(++i);
				if( c1 == 't' )
				{
					strb.append('\t');
				}
				else if( c1 == 'r' )
				{
					strb.append('\r');
				}
				else if( c1 == 'n' )
				{
					strb.append('\n');
				}
				else if( c1 == '\"' ) // 双引号
				{
					strb.append('\"');
				}
				else if( c1 == '\'' ) // 单引号
				{
					strb.append('\'');
				}
				else if( c1 == '/' ) // 
				{
					strb.append('/');
				}
				else // 非法的 转义
				{
					// Unknown escapes, including a doubled backslash, keep both characters.
					strb.append(c).append(c1);
				}
			}
			else // 一般字符
			{
				strb.append(c);
			}
		}

		if( i < jslen ) // 尾 一个字符 没有处理过
		{
			strb.append(js.substring(i));
		}
		
		return strb.toString();
	}
	
	public static void main(String argv[]) throws Exception
	{
		String s = escape_convert(unicode_convert("value=weibo_feed_page:1234567890\\\">\u6d4b\u8bd5\u7528\u6237<\\/a>\uff1a"));
		
		System.out.println(s);
	}
}
