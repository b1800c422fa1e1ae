/*
 * Lets the user pick a picture for the puzzle from a folder tree, or a built-in default picture.
 * The worker myThd runs two kinds of task: a scan that walks curPath and collects images big
 * enough to use, and batches that decode more thumbnails. The tasks fill picInfoList (every
 * picture found) and loadedPicList (those whose thumbnails are handled), and currentDealPicPos
 * marks progress between them. Messages sent to handler call refreshView on the UI thread, which
 * copies the loaded entries into shownPicList for the adapter. Tapping a row returns its path as
 * the result, and the search path is kept in preferences across stops.
 */
package com.valsalia.game.childrenpuzzle.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectPicActivity extends Activity
{
	/**
	 * Search directory, read by ScanFileTask on the worker; restored from preferences in onCreate
	 * and saved in onStop.
	 */
	public static String curPath;
	

	private MyImageAdapter myAdapter;
	/**
	 * Every usable picture from the latest scan, in scan order, with the default picture at index
	 * 0; entries not yet decoded hold tempDraw.
	 */
	private List<PicInfo> picInfoList = new ArrayList<PicInfo>();
	/**
	 * Synchronized because the worker appends to it while refreshView copies it on the UI thread.
	 */
	private List<PicInfo> loadedPicList = Collections.synchronizedList(new ArrayList<PicInfo>());
	/** The rows the list shows: a copy of loadedPicList, taken on the UI thread when a task ends. */
	private List<PicInfo> shownPicList = new ArrayList<PicInfo>();

	private LayoutInflater mInflater;

	/**
	 * The scan decodes up to 5 entries, counting the default picture, and each load-more batch
	 * handles up to 10 more.
	 */
	private final static int FIRST_DEAL_PIC_NUM = 5;
	private final static int STEP_DEAL_PIC_NUM = 10;
	
	/**
	 * Index in picInfoList of the last handled entry, or -1 before a scan; it equals
	 * loadedPicList.size() only once every entry is handled. Volatile because the worker writes it
	 * and the UI thread reads it.
	 */
	private volatile int currentDealPicPos = -1;

	private String dialog_tip = "Loading. Please wait...";
	private String current_sel_path = "Current Search Path: ";
	private String no_data_tip = "There are no data,Please set new search path.";
	private String str_no_sdcard ="SD card not detected!";

	private ImageButton btnLoadMore;
	
	
	/**
	 * Placeholder image, compared by reference to tell which entries still need a thumbnail.
	 */
	private Bitmap tempDraw;
	/**
	 * Its null path is what a tap on the default row returns.
	 */
	private PicInfo defPic;
	
	private TextView curSelPath;
	private ProgressDialog dialog;
	private ListView listView;

	private LoadResThread myThd;
	/**
	 * Each button has its own last-click time, so the reload and path buttons are debounced
	 * separately.
	 */
	private long lastClickTime;
	private long cur_click_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Utils.fullScreen(this);
		setContentView(R.layout.select_pic);
		listView = (ListView) findViewById(R.id.listV);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Added before any adapter is set, since refreshView only sets the adapter after the first
		// task ends.
		LinearLayout footer = (LinearLayout) mInflater.inflate(R.layout.select_footer,listView,false);
		listView.addFooterView(footer);
		
		listView.setOnItemClickListener(onItemClick);
		
		dialog_tip = getResources().getString(R.string.load_data);
		myAdapter = new MyImageAdapter(this.getResources());
		tempDraw = BitmapFactory.decodeResource(this.getResources(),R.drawable.app);

		defPic = new PicInfo();
		defPic.name = getResources().getString(R.string.def_pic);
		defPic.pic = tempDraw;
		
		defPic.path = null;
		curSelPath = (TextView) findViewById(R.id.cur_sel_path);
		
		btnLoadMore = (ImageButton) findViewById(R.id.btn_load_data);
		
		myThd = new LoadResThread("select-pic",handler);
		curPath = getPreferences(Activity.MODE_PRIVATE).getString(Utils.SELECT_PATH_KEY,null);
		
		if(curPath == null)
		{
			curPath = FileManager.getInstance().getSDDefPath();
		}
		
		current_sel_path = getResources().getString(R.string.default_path);
		no_data_tip = getResources().getString(R.string.no_data);
		str_no_sdcard = getResources().getString(R.string.no_sdcard);
		
		curSelPath.setText(current_sel_path+curPath);
	
		// The first scan is handed over before the worker starts.
		reScanFile();
		myThd.start();
	}
	
	/**
	 * A progress strictly between 0 and 100 shows the dialog, created once and reused; any other
	 * value means a task ended, so the list is refreshed.
	 */
	private void refreshView(int progress)
	{
		if(progress > 0 && progress < 100)
    	{
    		if(dialog == null)
        	{
        		dialog=ProgressDialog.show(SelectPicActivity.this, "",dialog_tip,true);
        	}
        	else
        	{
        		dialog.show();
        	}
    	}
    	else
    	{
    		if(dialog != null)
        	{
        		dialog.dismiss();
        	}
    		// The adapter only reads this copy, which is replaced here on the UI thread just
    		// before notifyDataSetChanged.
    		shownPicList = new ArrayList<PicInfo>(loadedPicList);
    		if(listView.getAdapter() == null)
        	{
    			listView.setAdapter(myAdapter);
        	}
    		
    		// A count of 1 means the scan found nothing but the default picture.
    		if(myAdapter.getCount() == 1)
    		{
    			Utils.showMsg(SelectPicActivity.this, no_data_tip);
    		}
    		else if(currentDealPicPos == loadedPicList.size())
    		{
    			btnLoadMore.setBackgroundResource(R.drawable.ic_load_suc);
				btnLoadMore.invalidate();
    		}
    		myAdapter.notifyDataSetChanged();
    	}
	}
	
	//process button click by touch
	public void onBtnClick(View v)
	{
		if(v != null)
		{
			switch(v.getId())
			{
			case R.id.btn_load_data:
				
				// Otherwise another batch is queued; it continues from currentDealPicPos, so extra
				// presses just load further batches.
				if(currentDealPicPos == loadedPicList.size())
				{
					v.setBackgroundResource(R.drawable.ic_load_suc);
					v.invalidate();
				}
				else
				{
					myThd.addTask(loadThmPicTask);
				}
				break;
				
			case R.id.btn_path:
				long bTime = System.currentTimeMillis();
				if((bTime - cur_click_time) > Utils.CLICK_INTERVAL_TIME)
				{
					if(FileManager.getInstance().isSDCardAvailable())
					{
						Intent intent = new Intent();
						intent.setClass(this, ConfigDefPath.class);
						intent.putExtra(Utils.SELECT_PATH_KEY, curPath);
					
						// Request code 0 is never checked in onActivityResult.
						startActivityForResult(intent, 0);
					}
					else
					{
						Utils.showMsg(this, str_no_sdcard);
					}
					
					cur_click_time = bTime;
				}
				break;
			case R.id.btn_reload:
				long bt = System.currentTimeMillis();
				if((bt - lastClickTime) > Utils.CLICK_INTERVAL_TIME)
				{
					reScanFile();
					lastClickTime = bt;
				}
				break;
			case R.id.btn_back:
				setResult(Utils.RESPONSE_CODE_ERR);
				finish();
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// RESPONSE_CODE_OK is 0, the same as Activity.RESULT_CANCELED, so the null check is what
		// turns away a cancel that arrives without an intent.
		if(resultCode == Utils.RESPONSE_CODE_OK && data != null)
		{
			String oldPath = curPath;
			curPath = data.getStringExtra(Utils.SELECT_PATH_KEY);
			
			// curPath is already updated, but an unchanged path needs no rescan.
			if(oldPath == null || oldPath.equals(curPath))
			{
				return;
			}
			
			curSelPath.setText(current_sel_path+curPath);
			curSelPath.invalidate();
			reScanFile();
		}
	}
	
	/**
	 * The load-more icon is reset first, because a new scan starts with thumbnails still to load.
	 */
	private void reScanFile()
	{
		btnLoadMore.setBackgroundResource(R.drawable.ic_load_more);
		btnLoadMore.invalidate();
		
		myThd.addTask(new ScanFileTask());
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
		
	@Override
	protected void onStop()
	{
		// commit writes synchronously, so the path is stored before the activity stops.
		SharedPreferences.Editor editor = getPreferences(Activity.MODE_PRIVATE).edit();
		editor.putString(Utils.SELECT_PATH_KEY, curPath);
		editor.commit();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Waits for the worker to end so no task keeps running after the activity is gone.
		Utils.stopThd(myThd);
		super.onDestroy();
	}

	
	public class MyImageAdapter extends BaseAdapter
	{
		private Resources res;
		public MyImageAdapter(Resources resource)
		{
			res = resource;
		}

		public int getCount()
		{
			return shownPicList.size();
		}

		public Object getItem(int position)
		{
			return shownPicList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;

			if (v == null)
			{
				v = mInflater.inflate(R.layout.item_layout, parent, false);
			}
			ImageView img = (ImageView) v.findViewById(R.id.list_img);
			PicInfo picInfo = shownPicList.get(position);

			img.setBackgroundDrawable(new BitmapDrawable(res, picInfo.pic));

			TextView txt = (TextView) v.findViewById(R.id.list_txt);
			txt.setText(picInfo.name);
			return v;
		}
	}

	/**
	 * path is null only for defPic.
	 */
	private class PicInfo
	{
		private String name;
		private String path;
		private Bitmap pic;
	}
	
	private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id)
		{
			// Row position indexes shownPicList, the same list the adapter shows.
			PicInfo picInfo = shownPicList.get(position);
			Intent intent = new Intent();
			intent.putExtra(Utils.SELECT_PATH_KEY, picInfo.path);
			setResult(Utils.RESPONSE_CODE_OK, intent);
			finish();
		}
	};
	
	/**
	 * Decodes the next batch. Example with 30 entries after a scan left the position at 4: the
	 * limit is 4+1+10=15, entries 5 to 14 are handled, and the position ends at 14.
	 */
	private class LoadThumbnailPicTask implements Runnable
	{
		public void run()
		{
			int nLen = picInfoList.size();
			int nStepLimit = currentDealPicPos+1+STEP_DEAL_PIC_NUM;
			
			if(nStepLimit > nLen)
			{
				nStepLimit = nLen;
			}
			
			for(currentDealPicPos++;currentDealPicPos < nStepLimit;currentDealPicPos++)
			{
				PicInfo picI = picInfoList.get(currentDealPicPos);
			
				// defPic also holds tempDraw, but it sits at index 0, which the scan already
				// counted, so the loop never reaches it.
				if(picI.pic == tempDraw)
				{
					picI.pic = Utils.getThumbnail4Pic(picI.path, Utils.iconSize);
				}
				loadedPicList.add(picI);
			}
			
			// Steps back so the position names the last handled index. When the batch reached the
			// end it stays at nLen, equal to loadedPicList.size(), which is the all-loaded signal.
			if(currentDealPicPos < nLen)
			{
				currentDealPicPos--;
			}
		}
		
	}
	
	private class ScanFileTask implements Runnable
	{
		private FileFilter fileFilter = new AcceptFileFilter();
		/**
		 * Rebuilds both lists from scratch; when FileManager rejects curPath they stay empty, not
		 * even holding defPic.
		 */
		public void run()
		{
			// Cleared here on the worker, after any task before it has ended.
			loadedPicList.clear();
			picInfoList.clear();
			currentDealPicPos = -1;

			if(FileManager.getInstance().availableDirPath(curPath))
			{
				searchFileRecr(curPath);
			}
		}

		/**
		 * Depth-first: files are taken in listFiles order, and each subdirectory is walked as soon
		 * as it is met.
		 */
		private void searchFileRecr(String dirPath)
		{
			File srcDir = new File(dirPath);
			File[] files = srcDir.listFiles(fileFilter);
			int nLen = (files == null) ? 0 : files.length;
			
			// Only the first call finds the list empty, so the default picture is added once per
			// scan.
			if(picInfoList.size() == 0)
			{
				currentDealPicPos++;
				picInfoList.add(defPic);//add default picture
				loadedPicList.add(defPic);
			}
			
			for(int i=0;i< nLen;i++)
			{
				String tmp = files[i].getAbsolutePath();
				
				if(tmp != null && tmp.length()>=1)
				{
					if(files[i].isFile())
					{
						if(Utils.isValidSrcPic(tmp))
						{
							PicInfo picI = new PicInfo();
							picI.name = files[i].getName();
							picI.path = tmp;
							// While picInfoList holds fewer than 5 entries (default plus up to 4
							// pictures), the thumbnail is decoded now; later pictures get the
							// placeholder.
							if(picInfoList.size() < FIRST_DEAL_PIC_NUM)
							{
								// The position is counted before decoding, so it stays aligned
								// with loadedPicList even when decoding fails and the placeholder
								// is kept.
								currentDealPicPos++;
								try
								{
									picI.pic = Utils.getThumbnail4Pic(tmp, Utils.iconSize);
								}
								catch (Exception e)
								{
									picI.pic = tempDraw;
								}
								loadedPicList.add(picI);
							}
							else
							{
								picI.pic = tempDraw;
							}
							picInfoList.add(picI);
						}
					}
					else
					{
						searchFileRecr(tmp);
					}
				}
			}
		}
	}
	
	/**
	 * One shared instance serves every batch; all its state lives in the activity fields.
	 */
	private final Runnable loadThmPicTask = new LoadThumbnailPicTask();

	/**
	 * Built while the activity is constructed on the UI thread, so refreshView runs there.
	 */
	private final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			refreshView(msg.arg1);
		}
	};
}
