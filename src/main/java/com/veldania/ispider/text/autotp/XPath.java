/*
 * Extracts the part of an HTML page addressed by a slash-separated path of tag names, each with an
 * optional one-based [n] index. pickUp parses the page into an AtTag tree through RawHtmlParse and
 * AtTagHandler. findByPath then walks the path one step at a time, using matchInTagChilds to pick
 * the matching direct child. The start and end offsets of the tag it finds cut the text out of the
 * original html.
 */
package com.veldania.ispider.text.autotp;

import com.veldania.common.util.Convert;
import com.veldania.ispider.debug.Web;
import com.veldania.ispider.parse.RawHtmlParse;

/**
 * 使用xpath来提取html中的内容
 */
public class XPath {
	String path;
	/**
	 *  创建一个使用给定xpath的提取器
	 */
	public XPath(String  path){
		this.path = path;	
	}
	/**
	 * 应用给定的xpath在输入的html上把相应的内容体pick up出来
	 * @param html
	 * @return
	 */
	public String pickUp(String html){
		if(html == null || path == null){
			return html;
		}
		AtTagHandler th = new AtTagHandler();
		RawHtmlParse parse = new  RawHtmlParse(th);
		parse.parse(html);
		AtTag root = th.getRoot();
		AtTag at = findByPath(root);		
		if(at == null){
			return null;
		}
		// A path with no steps leaves the root as the result, so the whole input is given back.
		if(at == root){
			return html;
		}
		//加上末尾结束标签的长度
		int end = at.end_p;
		if(at.end_value != null){
			end += at.end_value.length();
		}
		
		return html.substring(at.p, end);
	}
	/**
	 * 根据当前xpath在给定的标签root上查找相应的标签
	 * @param root
	 * @return
	 */
	private AtTag findByPath(AtTag root){
		String[] ps = Convert.split(path, "/");
		if(ps.length == 0){
			return root;
		}
		AtTag t = root;
		for(int i=0;i<ps.length;i++){
			int seq = 0;
			String name = ps[i];
			int  p = name.indexOf("[");
			// "div[4]" becomes the name div with seq 3. A step without brackets keeps seq 0, which
			// is the same as [1].
			if(p > 0 && name.charAt(name.length() -1)==']' ){
				String s = name.substring(p+1, name.length() -1);
				seq = Convert.getint(s) - 1;
				name =name.substring(0,p);
			}			
			t = matchInTagChilds(t, name, seq);
			if(t == null){
				//没有找到子节点
				return null;
			}		
		}
		return t;
	}

	private AtTag matchInTagChilds(AtTag t,String name , int seq){
		//在t的直接子标签中找第seq个(从0开始)名字匹配的标签
		if(t.getChildsNum() == 0){
			return null;
		}
		int n = 0;
		for(int i=0;i<t.childs.size();i++){
			AtTag at = (AtTag)t.childs.get(i);
			// Names are compared ignoring case, and only direct children count. seq counts
			// matching children only, not all children.
			if(at.name.equalsIgnoreCase(name)){
				if(n == seq){
					return at;
				}
				n++;
			}
		}
		
		return null;
	}	
	
	/**
	 * @param argv
	 */
	public static void main(String[] argv) throws Exception {
		String u1 = "http://club.china.com/data/thread/1011/2747/56/99/3_1.html";
		String  html1 = Web.read(u1).getHtml();
		String path = "/html/body/div[4]/div/div/div[4]/div/div[3]";
		String h = (new XPath(path)).pickUp(html1);
		System.out.println(h);
	}

}
