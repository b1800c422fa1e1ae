package com.valsalia.game.childrenpuzzle.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user browse folders from the one in the extra Utils.SELECT_PATH_KEY and returns the
 * browsed folder in the same extra when btn_config is pressed.
 */
public class ConfigDefPath extends Activity
{
	private String curPath;
	private String parentPath;
	/** The parent folder first, where there is one, then the subfolders. */
	private final List<String> dirList = new ArrayList<String>();

	private TextView txtDefPath;
	private DirAdapter dirAdapter;

	private final FileFilter dirFilter = new FileFilter()
	{
		public boolean accept(File file)
		{
			return file.isDirectory();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Utils.fullScreen(this);
		setContentView(R.layout.config_def_path);
		txtDefPath = (TextView) findViewById(R.id.txt_def_path);
		ListView listView = (ListView) findViewById(R.id.conf_def_path);
		dirAdapter = new DirAdapter();
		listView.setAdapter(dirAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				showDir(dirList.get(position));
			}
		});
		showDir(getIntent().getStringExtra(Utils.SELECT_PATH_KEY));
	}

	private void showDir(String path)
	{
		curPath = path;
		parentPath = Utils.getParentPath(path);
		dirList.clear();
		if (parentPath != null)
		{
			dirList.add(parentPath);
		}
		File[] dirs = new File(path).listFiles(dirFilter);
		if (dirs != null)
		{
			Arrays.sort(dirs);
			for (File dir : dirs)
			{
				dirList.add(dir.getAbsolutePath());
			}
		}
		txtDefPath.setText(path);
		dirAdapter.notifyDataSetChanged();
	}

	//process button click by touch
	public void onBtnClick(View v)
	{
		if (v.getId() == R.id.btn_config)
		{
			Intent intent = new Intent();
			intent.putExtra(Utils.SELECT_PATH_KEY, curPath);
			setResult(Utils.RESPONSE_CODE_OK, intent);
			finish();
		}
	}

	private class DirAdapter extends BaseAdapter
	{
		public int getCount()
		{
			return dirList.size();
		}

		public Object getItem(int position)
		{
			return dirList.get(position);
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
				v = getLayoutInflater().inflate(R.layout.item_layout, parent, false);
			}
			String path = dirList.get(position);
			boolean bUp = position == 0 && parentPath != null;
			((ImageView) v.findViewById(R.id.list_img)).setBackgroundResource(bUp ? R.drawable.ic_back : R.drawable.ic_dir);
			((TextView) v.findViewById(R.id.list_txt)).setText(bUp ? ".." : new File(path).getName());
			return v;
		}
	}
}
