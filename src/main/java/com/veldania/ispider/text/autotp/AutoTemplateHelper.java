/*
 * Builds HTML select lists whose options stand for numbered matches. Each option's value is the
 * placeholder "<$i$>" for its list index, and its label is that placeholder plus the tag-stripped
 * text, cut to 30 characters with "..." added. An empty-valued first option comes first and is
 * selected when selected is -1; otherwise the option whose index equals selected is marked.
 */
package com.veldania.ispider.text.autotp;

import com.veldania.common.util.Convert;

import java.util.List;

public class AutoTemplateHelper {
	public static String showMatchList(String name, List values) {
		return showMatchList(name, values, -1);
	}
	public static String showMatchList(String name, List values, String firstOption) {
		return showMatchList(name, values, firstOption, -1);
	}

	public static String showMatchList(String name, List values,  int selected) {
		StringBuffer strb = new StringBuffer();
		strb.append("<select  name=\"").append(name).append("\">\n");
		strb.append("<option value=\"\" ");
		if (selected==-1) strb.append(" selected");
		strb.append(" >").append( "" ).append("</option>");
		for (int i = 0; i < values.size(); i++) {		
			String v= input( (String)values.get(i) );			
			// The placeholder prefix is added after tag removal, so it counts toward the 30
			// characters.
			v = "<$" + i +"$> "+ Convert.removeTag(v);
			if(v.length()>30) v=v.substring(0,30)+"...";
			strb.append("<option value=\"<$").append(String.valueOf(i)).append("$>\" ");
			if (selected==i) strb.append(" selected");
			strb.append(" >").append(v).append("</option>");
		}

		strb.append("</select>\n");
		return strb.toString();
	}
	
	/**
	 * Builds the same list, except that the empty first option shows firstOption as its label.
	 */
	public static String showMatchList(String name, List values, String firstOption, int selected) {
		StringBuffer strb = new StringBuffer();
		strb.append("<select  name=\"").append(name).append("\">\n");		
		strb.append("<option value=\"\"  ");
		if (selected==-1) strb.append(" selected");
		strb.append(">").append(firstOption).append("</option>");		
		for (int i = 0; i < values.size(); i++) {			
			String v=input((String)values.get(i));
			v = "<$" + i +"$> "+ Convert.removeTag(v);
			if(v.length()>30) v=v.substring(0,30)+"...";
			
			strb.append("<option value=\"<$").append(String.valueOf(i)).append("$>\" ");
			if (selected==i) strb.append(" selected");
			
			strb.append(" >").append(v).append("</option>");
		}
		strb.append("</select>\n");
		return strb.toString();
	}

	private static String input(String in) {
		return in;
	}
	
	
}
