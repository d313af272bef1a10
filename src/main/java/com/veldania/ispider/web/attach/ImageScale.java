/*
 * Shrinks saved image attachments in place to a configured width, keeping the aspect ratio, and
 * rejects images below minimum sizes. The constructor reads the target width from the Spider
 * properties. scaleSize takes the save path and filename attribute and calls CreateThumbnail,
 * which overwrites the source file with the scaled image.
 */
package com.veldania.ispider.web.attach;

import com.veldania.common.util.Convert;
import com.veldania.ispider.Spider;
import com.veldania.ispider.down.WebFile;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

public class ImageScale
{
	Spider spider;
	boolean scale = false;
	int targetwidth;

	public ImageScale(Spider spider)
	{
		this.spider = spider;
		// Scaling is switched on only when the width property is present.
		if (spider.getProperty("image_attachment.down.image.scaleTo.width") != null)
			scale = true;
		targetwidth = Convert.getint(spider.getProperty("image_attachment.down.image.scaleTo.width"));
	}

	public boolean scaleSize(WebFile file)
	{
		if (!scale)
			return false;
		String filepath = spider.getProperty("image_attachment.down.savepath");
		String filename = (String) file.getAttribute("ATTACHEMENT_FILENAME");
		// Both minimums default to 300 pixels; an image smaller in either dimension makes the
		// result false.
		int widthLimt = spider.getPropertyOfint("image_attachment.down.image.minimumWidth", 300);
		int heightLimit = spider.getPropertyOfint("image_attachment.down.image.minimumHeight", 300);

		try
		{
			if(!CreateThumbnail(filepath, filename, widthLimt, heightLimit, targetwidth)) return false;
			return true;
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The target directory and name equal the source, so the scaled image replaces the original.
	 * Returns false when the file is missing, unreadable, below a minimum or cannot be written.
	 * Returns true when the image was scaled or was already no wider than scaleto, in which case
	 * nothing is written.
	 */
	public static boolean CreateThumbnail(String fromdir, String imgfile, int widthLimt, int heightLimit, int scaleto)
			throws Exception
	{

		String todir = fromdir;
		String tofilename = imgfile;
		double ratio = 0.0;
		BufferedImage   bi   =   null;
		Image   itemp   =   null;

		File srcFile = new File(fromdir, imgfile);
		if (!srcFile.isFile())
		{
			return false;
		}

		File thumbFile = new File(todir, tofilename);
		// ImageIO.read returns null for an unsupported format, and the exception that follows ends
		// in the outer catch as false.
		try
		{
			// 加载原图
			bi = ImageIO.read(srcFile);
			// 判断是否符合最小尺寸
			if (widthLimt > bi.getWidth() || heightLimit > bi.getHeight())
				return false;
			
			// 判断是否需要缩放
			if (bi.getWidth() <= scaleto)
				return true;
			
			// 开始缩放
			int bw = scaleto;
			// Height keeps the aspect ratio using integer division: 1000x600 scaled to 460 gives
			// 460*600/1000 = 276.
			int bh = scaleto * bi.getHeight() / bi.getWidth();
			itemp = bi.getScaledInstance(bw, bh, Image.SCALE_SMOOTH);

			BufferedImage bImg = null;
			// 优先按比例变换，失败时改为绘制缩放后的图像
			try
			{
				if (bi.getWidth() > scaleto)
				{
					// Width is always above scaleto here, since narrower images returned earlier;
					// for a width of 1000 and a target of 460 the ratio is 0.46.
					ratio = (double) scaleto / bi.getWidth();
				}

				AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(ratio, ratio), null);
				bImg = op.filter(bi, null);

			} catch (Exception ex)
			{
				// The fallback draws the smooth-scaled image onto an RGB canvas, which drops any
				// alpha channel.
				bImg = new BufferedImage(itemp.getWidth(null), itemp.getHeight(null), BufferedImage.TYPE_INT_RGB);
				Graphics2D g2 = bImg.createGraphics();
				g2.drawImage(itemp, 0, 0, null);
			}

			// Writes in the format named by the file's extension, or jpg if it has none.
			ImageIO.write(bImg, getExt(imgfile), thumbFile);

		} catch (Exception ex)
		{
			System.out.println("   ImageIo.write   error   in   CreatThum:   " + ex.getMessage());
			return false;
		}
		return true;
	}

	public void saveJust(String fromdir, String imgfile, String todir)
	{
		try
		{
			File srcFile = new File(fromdir, imgfile);
			if (!srcFile.isFile())
			{
				return;
			}

			File destFile = new File(todir, imgfile);
			FileInputStream fis = new FileInputStream(srcFile);
			FileOutputStream fos = new FileOutputStream(destFile);
			byte[] buffer = new byte[255];
			int bytesRead = 0;
			while ((bytesRead = fis.read(buffer)) > -1)
			{
				fos.write(buffer, 0, bytesRead);
			}
			fos.close();
			fis.close();
		} catch (Exception e)
		{
		}
		return;
	}

	/**
	 * Strips the last extension: a.b.jpg gives a.b, and a name without a dot comes back unchanged.
	 */
	public String getsysimgfile(String name)
	{
		for (int i = name.length() - 1; i >= 0; i--)
		{
			if (name.charAt(i) == '.')
			{
				return name.substring(0, i);
			}
		}
		return name;
	}

	public static String getExt(String filename)
	{
		String ext = "jpg";
		int p = filename.lastIndexOf(".");
		if (p != -1)
			ext = filename.substring(p + 1);
		return ext;
	}

	public static void main(String args[]) throws Exception
	{
		String path = "d:/";
		String filename = "U2004P1T1D13241509F21DT20070616093250.jpg";
		CreateThumbnail(path, filename, 250, 200, 460);

	}
}
