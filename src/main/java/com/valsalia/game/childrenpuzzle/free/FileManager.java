package com.valsalia.game.childrenpuzzle.free;

import android.os.Environment;

import java.io.File;

/**
 * Access to the SD card (external storage) and its folders.
 */
public final class FileManager
{
	private static final FileManager instance = new FileManager();

	private FileManager()
	{
	}

	public static FileManager getInstance()
	{
		return instance;
	}

	/** The folder scanned for pictures when none was saved. */
	public String getSDDefPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public boolean isSDCardAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** True when the path names a directory that can be read. */
	public boolean availableDirPath(String path)
	{
		if (path == null)
		{
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() && dir.canRead();
	}
}
