/*
 * Splits the text of one HTML tag into space-separated pieces, keeping a quoted attribute value
 * that contains spaces in one piece. getParamList returns only the tag name and attribute names,
 * and needs the text to start with < and end with >. divideParam returns whole pieces with their
 * values and does not check the brackets. divideParam_Expr wraps divideParam so that each [*]
 * wildcard outside a quoted value becomes a piece of its own. The first two return an empty list
 * for null input or input shorter than two characters.
 */
package com.veldania.ispider.text.autotp;

import com.veldania.common.util.Convert;

import java.util.ArrayList;
import java.util.List;

/*
 * 用来处理Html标签的类
 * 例如分割一个标签的属性参数等
 */
public class TagTool {
	/**
	 * 用来把一个html标签的属性参数分开，仅返回标签名和属性的名字
	 * 例如：&lt;a href="abc"&gt; 返回 [a, href]；&lt;a&gt; 返回 [a]
	 * @param tagvalue
	 * @return
	 */
	public static List getParamList(String tagvalue){
		ArrayList list = new ArrayList();
		if(tagvalue == null){
			return list;
		}
		int begin = 0;
		int end = tagvalue.length();
		if(end<2){
			return list;
		}
		
		//检查第一个和最后一个字符是否分别是“<”“>”
		if(tagvalue.charAt(begin) != '<'){
			return list;
		}
		// begin and end are moved inside the angle brackets, and past a trailing slash, so the
		// loop only sees the name and attributes.
		begin ++;
		if(tagvalue.charAt(end -1) != '>'){
			return list;
		}
		end --;
		
		//判断是不是自己关闭的标签
		if(tagvalue.charAt(end-1) == '/'){
			end --;
		}
		
		//分割属性参数
		int pos = begin;
		while(pos < end){
			//把空格忽略
			if(tagvalue.charAt(pos) == ' '){
				pos ++;
				continue;
			}
			
			// Both searches run over the whole string rather than stopping at end: pb is the next
			// space and pe the next equals sign.
			int pb = tagvalue.indexOf(" ",pos);
			int pe = tagvalue.indexOf("=",pos);
			
			if(pb > 0){
				// An equals sign before the next space means this piece is name=value. If the
				// value opens with a quote, pb jumps past the closing quote so that spaces inside
				// the value don't split it. For title="x y" id=1, only the name title is added and
				// the scan resumes after the closing quote.
				if(pe > 0 && pe < pb){
					//如果有等于号，看后面的第一个字符是双引号还是单引号，跳过引号内的空格
					if(tagvalue.charAt(pe+1) == '"'){
						//找下一个双引号出现的位置
						int pend = tagvalue.indexOf("\"",pe+2);
						if(pend > 0){
							pb = pend + 1;
						}
					}
					else if(tagvalue.charAt(pe+1) == '\''){
						//找下一个单引号出现的位置
						int pend = tagvalue.indexOf("'",pe+2);
						if(pend > 0){
							pb = pend + 1;
						}
					}
					list.add(tagvalue.substring(pos, pe));
				}
				else
				{
					list.add(tagvalue.substring(pos, pb));
				}
				pos = pb;
				continue;
			}
			//找不到空格情况
			if(pe > 0){
				list.add(tagvalue.substring(pos, pe));
			}
			else{
				list.add(tagvalue.substring(pos, end));
			}
			pos = end;
		}
		// Trace for <a href="abc">: begin is 1 and end is 13. At pos 1 the space at 2 comes before
		// the '=' at 7, so "a" is added. At pos 3 no space is left, so substring(3,7), "href", is
		// added and pos jumps to end, giving [a, href].
		return list;
	}
	
	/**
	 * 把标签的属性分开，完整返回每一段(包括属性值)
	 * @param tagvalue
	 * @return
	 */
	public static List divideParam(String tagvalue){
		ArrayList list = new ArrayList();
		if(tagvalue == null){
			return list;
		}
		int begin = 0;
		int end = tagvalue.length();
		if(end<2){
			return list;
		}
		
		//分割属性参数
		int pos = begin;
		while(pos < end){
			//把空格忽略
			if(tagvalue.charAt(pos) == ' '){
				pos ++;
				continue;
			}
			
			int pb = tagvalue.indexOf(" ",pos);
			int pe = tagvalue.indexOf("=",pos);
			
			if(pb > 0){
				if(pe > 0 && pe < pb){
					//如果有等于号，看后面的第一个字符是双引号还是单引号，跳过引号内的空格
					if(tagvalue.charAt(pe+1) == '"'){
						//找下一个双引号出现的位置
						int pend = tagvalue.indexOf("\"",pe+2);						
						if(pend > 0){
							pb = pend + 1;	
						}
					}
					else if(tagvalue.charAt(pe+1) == '\''){
						//找下一个单引号出现的位置
						int pend = tagvalue.indexOf("'",pe+2);						
						if(pend > 0){
							pb = pend + 1;	
						}						
					}
					// Unlike getParamList, the piece keeps its value: it runs from the name to
					// just past the closing quote.
					list.add(tagvalue.substring(pos, pb));
				}
				else
				{
					list.add(tagvalue.substring(pos, pb));
				}
				pos = pb;
				continue;
			}
			//找不到空格情况
			list.add(tagvalue.substring(pos, end));
			pos = end;
		}
		return list;
	}
	
	/**
	 * 专门为正则表达式编写的标签属性分割，把[*]当作单独的一段
	 * 
	 * 例如：对于原来的字符串为：
	 * <div[*]class="popupmenu_popup [*]userinfopanel"sadfs id="userinfo15052198_menu" style="display: none; position: absolute; top: 27px; left: 6px; z-index: 1;" onmouseout="hideMenu2('userinfo15052198')"onmouseover="showMenu2('userinfo15052198')"[*]>
	 * 应该返回:
	 * 1)<div
	 * 2)[*]
	 * 3)class="popupmenu_popup [*]userinfopanel"
	 * 4)sadfs
	 * 5)id="userinfo15052198_menu"
	 * 6)style="display: none; position: absolute; top: 27px; left: 6px; z-index: 1;" 
	 * 7)onmouseout="hideMenu2('userinfo15052198')"
	 * 8)onmouseover="showMenu2('userinfo15052198')"
	 * 9)[*]
	 * 10)>
	 * @param tagvalue
	 * @return
	 */
	public static List divideParam_Expr(String tagvalue){		
		if(tagvalue.indexOf("[*]") < 0){
			return divideParam(tagvalue);
		}
		// Padding [*] with spaces makes it split off as its own piece. Inside a quoted value, the
		// quote handling skips those spaces, so the wildcard stays inside the value.
		tagvalue = Convert.replace(tagvalue, "[*]"," [*] ");
		List list = divideParam(tagvalue);
		ArrayList nl = new ArrayList(list.size());
		for(int i=0;i<list.size();i++){
			String s = (String)list.get(i);
			// Removes the padding in every piece, which puts back the wildcards kept inside quoted
			// values. For example, <div[*]> is padded to <div [*] > and splits into <div, [*] and
			// >.
			s = Convert.replace(s, " [*] ", "[*]");
			nl.add(s);
		}
		return nl;
	}
	/**
	 * @param argv
	 */
	public static void main(String[] argv)throws Exception {
		// Runs the example from the javadoc, ending in a self-closing tag, and a tag without
		// wildcards, which goes straight to divideParam.
		String tv = "<div[*]class=\"popupmenu_popup [*]userinfopanel\"sadfs id=\"userinfo15052198_menu\" style=\"display: none; position: absolute; top: 27px; left: 6px; z-index: 1;\" onmouseout=\"hideMenu2('userinfo15052198')\"onmouseover=\"showMenu2(' userinfo15052198')\"[*]/>";
		List l = divideParam_Expr(tv);		
		System.out.println(l);
		
		String t1 = "<div>";
		System.out.println(divideParam_Expr(t1));
	}

}
