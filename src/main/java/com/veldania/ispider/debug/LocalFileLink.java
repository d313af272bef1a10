/*
 * Builds child links for pages read from local files. A link found in such a page is cleaned,
 * filtered and cut at any '#'. It is then kept as an absolute http URL, or resolved as a file path
 * relative to the directory of the current file.
 */
package com.veldania.ispider.debug;

import com.veldania.ispider.down.Link;

import java.io.File;

public class LocalFileLink extends Link
{
    
    public LocalFileLink(String u)
    {
        super(u);
    }

	@Override
	public Link createSubLink(String urlstr, String filterStr, int layer)
	{
        String suburl = null;
        String showurl = null;

        if (urlstr == null)
        {
            return null;
        }
        
        urlstr = removeIllegalChar(urlstr);
        
        // A link that starts with '#' points inside the same page and is dropped; otherwise the
        // fragment is cut off, so 'a.html#top' becomes 'a.html'.
        int hashIndex = urlstr.indexOf("#");
        if (hashIndex == 0)
        {
            return null; //don't follow these links
        }
        else if (hashIndex != -1)
        {
            showurl = urlstr;
            urlstr = urlstr.substring(0, hashIndex);
        }
        
        if (urlstr.length() == 0)
        {
            return null;
        }

        String lowurl = urlstr.toLowerCase();
        
        if (lowurl.startsWith("javascript:"))
        {
            return null;
        }

        if (lowurl.startsWith("mailto:"))
        {
            return null;
        }
        
        // https links are not followed, so only http URLs and file paths get past this point.
        if (lowurl.startsWith("https://"))
        {
            return null;
        }
        
        urlstr = verifyURL(urlstr);

        try
        {
            if ((urlstr.length() > 7) && urlstr.substring(0, 7).equalsIgnoreCase("http://"))
            {
                suburl = urlstr;
            }
            else
            {
                // resolve relative paths against the directory of this local file
    			File f = new File(this.urlstr);
    			File parent = f.getParentFile();
    			// For example, with this link at /data/site/index.html, 'img/a.html' resolves to
    			// /data/site/img/a.html.
    			File f1 = new File(parent,urlstr);
    			suburl = f1.getAbsolutePath();
             }
        }
        catch (Exception e)
        {
        	return null;
        }

        
        Link link = new LocalFileLink(suburl);
        link.setAttribute("parent_url", this.urlstr);

        return link;
	}


}
