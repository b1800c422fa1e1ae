package com.valsalia.game.childrenpuzzle.free;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts directories, which the picture scan descends into, and files whose names end in a
 * picture extension that BitmapFactory decodes.
 */
public class AcceptFileFilter implements FileFilter
{
	private static final String[] PIC_EXTS = { ".jpg", ".jpeg", ".png", ".bmp", ".gif" };

	public boolean accept(File file)
	{
		if (file.isDirectory())
		{
			return true;
		}
		String name = file.getName().toLowerCase(Locale.ROOT);
		for (String ext : PIC_EXTS)
		{
			if (name.endsWith(ext))
			{
				return true;
			}
		}
		return false;
	}
}
