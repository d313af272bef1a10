/*
 * Saves pages flagged as news articles to text files under an output folder, one subfolder per
 * source. Title, date, URL, content and image list are written in GBK. The source name comes from
 * sourcedown, so onCreate must have run first.
 */
package com.veldania.ispider.proc;

import com.veldania.ispider.down.WebFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class PageSaveProc extends Processor
{
	public void process(WebFile file)
	{
		if( file.isNewsArtical() )
		{
			save(file);
		}
	}
	
	private void save(WebFile file)
	{
		// The path is built under output, named by source name and text title; a
		// null title becomes the name "null".
		String filename = "output"+File.separator + toFileName(sourcedown.getSource().getName())
									 + File.separator +toFileName(file.getTextTitle())+".txt";
		File f = new File(filename);
		f.getParentFile().mkdirs();
		
		// Any exception, such as a missing title or date, ends the write and is swallowed, leaving
		// a partial file or none.
		try
		{
			FileOutputStream out = new FileOutputStream(f);
			// Separators are plain newlines. The image list is written in its toString form, and
			// only when present.
			out.write(file.getTextTitle().getBytes("gbk"));
			out.write("\n".getBytes());
			
			out.write(file.getTextDatetime().toString().getBytes("gbk"));
			out.write("\n".getBytes());
			
			out.write(file.getTextURL().getBytes("gbk"));			
			out.write("\n".getBytes());
			
			out.write(file.getTextContent().getBytes("gbk"));
			out.write("\n".getBytes());

			List images = file.getTextImages();
			if( images != null )
			{
				out.write(images.toString().getBytes("gbk"));
			}

			out.close();
		}
		catch(Exception e)
		{
		}
	}
	
	private String toFileName(String v)
	{
		if( v == null ) return null;
		
		char[] chs = v.toCharArray();
		
		// Replaces characters not allowed in file names, so "a:b?c" becomes "a.b!c".
		for(int i=0;i<chs.length;i++) // 过滤掉 非法的 文件名的字符
		{
			if( chs[i] == ':' ) chs[i] = '.';
			else if( chs[i] == '*' ) chs[i] = 'X';
			else if( chs[i] == '?' ) chs[i] = '!';
			else if( chs[i] == '\"') chs[i] = '\'';
			else if( chs[i] == '<' ) chs[i] = '(';
			else if( chs[i] == '>' ) chs[i] = ')';
			else if( chs[i] == '|' ) chs[i] = '_';
			else if( chs[i] == '\\') chs[i] = '_';
			else if( chs[i] == '/' ) chs[i] = '_';
		}

		return new String(chs);
	}

}
