/*
 * Writes an attachment stream to savepath plus the ATTACHEMENT_FILENAME attribute, which must
 * already be set, by delegating to Utils.saveAttachment and ignoring its result.
 */
package com.veldania.ispider.web.attach;

import com.veldania.ispider.down.WebFile;

import java.io.InputStream;

public class AttachmentSave {
	public static void saveFile(String savepath, InputStream inputstream,
			WebFile wfile) {
		String outfile = savepath + wfile.getAttribute("ATTACHEMENT_FILENAME");
		Utils.saveAttachment(outfile, inputstream, wfile.getTextURL());
	}

}
