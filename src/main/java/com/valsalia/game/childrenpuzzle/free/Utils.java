/*
 * Shared helpers and constants for the puzzle app's activities: result codes and the key used both
 * for intent extras and for preferences, click debounce time, and full-screen setup. The bitmap
 * helpers read only an image's bounds before deciding whether it is big enough or how coarsely to
 * decode a thumbnail. getRandomSequence builds a shuffled tile order with the blank last and
 * relies on isValidArray to keep the inversion count even and nonzero. The rest cover stopping a
 * worker thread, cutting a path to its parent and showing toasts.
 */
package com.valsalia.game.childrenpuzzle.free;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.Random;

public final class Utils
{
	public static final int CLICK_INTERVAL_TIME = 500;
	public static final String SELECT_PATH_KEY = "select_p";
	public static int iconSize = 48;
	public static final int MIN_SRC_PIC_SIZE = 200;// default : 200 pixel;
	public static final int RESPONSE_CODE_OK = 0;
	public static final int RESPONSE_CODE_ERR = -1;
	
	public static DisplayMetrics getDisplayMetrics(Activity act)
	{
		DisplayMetrics dm = new DisplayMetrics();
    	act.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	
    	return dm;
	}
	
	public static void fullScreen(Activity activity)
	{
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	//change image to selected size
	//if current image already in selected size, it return itself.
	public static Bitmap zoomImage(Bitmap bgimage, int newW, int newH)
	{
		int w = bgimage.getWidth();
		int h = bgimage.getHeight();
	    if(w == newW && h == newH)
		{
			return bgimage;
		}
	    
		Matrix matrix = new Matrix();
		float scaleWidth = ((float)newW) / w;
		float scaleHeight = ((float) newH) / h;
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, w, h, matrix, true);
	}
	
	/**
	 * Holds tiles 0 to arrSize-2 plus -1 for the blank, which stays in the last slot through the
	 * shuffle.
	 */
	public static final int[] getRandomSequence(int arrSize)
	{
		int[] result = new int[arrSize];
	
		//default sequence
		int i;
		for(i = 0;i< arrSize - 1; i++)
		{
			result[i] = i;
		}
		result[arrSize - 1] = -1;
		
		//shuffle sequence;
		Random rand = new Random();
		for(i = arrSize - 2; i > 0; i--)
		{
			// nextInt(i) picks from 0 to i-1, never i itself, so each step moves the item at i.
			int swapIndex = rand.nextInt(i);
			
			//swap between array's items
			int temp    = result[i];
			result[i]   = result[swapIndex];
			result[swapIndex] = temp;
		}
		
		// Swapping the first two entries changes the inversion count by one, which flips its
		// parity.
		while(!isValidArray(result))
		{
			int temp   = result[0];
			result[0]  = result[1];
			result[1]  = temp;
		}
		
		return result;
	}
	
	/**
	 * Counts inversions among all entries but the last (the blank). Example [2,0,1,-1]: pairs
	 * (2,0) and (2,1) give 2, so it is valid; zero, the solved order, is rejected.
	 */
	private final static boolean isValidArray(int[] result)
	{
		int nSum = 0;
		int arrSize = result.length;
		boolean bValid=false;
		
		for(int i = 0;i < arrSize - 2; i++)
		{
			for(int j= i+1;j< arrSize - 1; j++)
			{
				if(result[i] > result[j])
					nSum++;
			}
		}
		
		if(nSum != 0 && nSum%2 == 0)
		{
			bValid=true;
		}
		
		return bValid;
	}
	
	/**
	 * The first decode only fills outWidth and outHeight. Example: 1000x600 with size 48 gives
	 * inSampleSize 1000/48=20, so the long side stays at least about 48.
	 */
	public static Bitmap getThumbnail4Pic(String picPath,int picSize)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picPath,options);
		
		int originalW = options.outWidth;
		int originalH = options.outHeight;
		int originalSize = (originalW > originalH) ? originalW : originalH;
		
		if(originalSize <= picSize)
		{
			return BitmapFactory.decodeFile(picPath);
		}

		options.inSampleSize = originalSize/picSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(picPath,options);
	}
	
	/**
	 * Accepts only images whose shorter side is at least MIN_SRC_PIC_SIZE; a file that cannot be
	 * decoded reports -1 and is rejected.
	 */
	public static boolean isValidSrcPic(String picPath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picPath,options);
		
		int originalW = options.outWidth;
		int originalH = options.outHeight;
		int originalSize = (originalW < originalH) ? originalW : originalH;
		
		if(originalSize < MIN_SRC_PIC_SIZE)
		{
			return false;
		}
		return true;
	}
	
	public static void stopThd(LoadResThread myThd)
	{
		if (myThd != null)
		{
			try
			{
				myThd.setStop();
				boolean retry = true;
				// join is retried until it returns without being interrupted.
				while (retry)
				{
					try
					{
						myThd.join();
						retry = false;
					}
					catch (InterruptedException e)
					{
						Log.e("puzzleapp", e.getMessage());
					}
				}
			} catch (Exception e)
			{
				Log.d("puzzleapp", e.getMessage());
			}
		}
	}
	
	/**
	 * With '/': "/sdcard/pics" gives "/sdcard", "/sdcard" gives "/", and "a/" or "abc" gives null.
	 * Drive letters count only when the separator is a backslash.
	 */
	public static String getParentPath(String path)
	{
		int length = path.length();
		int firstInPath = 0;
		
		if (File.separatorChar == '\\' && length > 2
				&& path.charAt(1) == ':')
		{
			firstInPath = 2;
		}
		
		int index = path.lastIndexOf(File.separatorChar);
		
		if (index == -1 && firstInPath > 0)
		{
			index = 2;
		}
		
		if (index == -1 || path.charAt(length - 1) == File.separatorChar)
		{
			return null;
		}
		
		if (path.indexOf(File.separatorChar) == index
				&& path.charAt(firstInPath) == File.separatorChar)
		{
			return path.substring(0, index + 1);
		}
		
		return path.substring(0, index);
	}
	
	public static void showMsg(Context context,String msg)
	{
		// Any exception from building or showing the toast is printed, not thrown.
		try
		{
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
