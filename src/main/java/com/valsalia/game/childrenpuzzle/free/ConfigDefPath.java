/*
 * A folder browser that starts at the folder passed in the Utils.SELECT_PATH_KEY extra. showDir
 * rebuilds the shared rows list in place, sets the path label and tells the adapter, so the list
 * and the label always show the same folder. Tapping a row calls showDir again with that row's
 * stored path, and this covers both the parent row and the subfolder rows. The config button hands
 * back whatever folder showDir last set in curPath.
 */
package com.valsalia.game.childrenpuzzle.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user browse folders from the one in the extra Utils.SELECT_PATH_KEY and returns the
 * browsed folder in the same extra when btn_config is pressed.
 */
public class ConfigDefPath extends Activity
{
	/**
	 * Set only by showDir, so it is the folder currently listed and the one the config button
	 * returns.
	 */
	private String curPath;
	/** A row for the parent folder first, where there is one, then one for each subfolder. */
	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

	private TextView txtDefPath;
	private SimpleAdapter dirAdapter;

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
		// Only "img" and "name" are bound to views; "path" stays hidden in each row and is read
		// only by the click listener.
		dirAdapter = new SimpleAdapter(this, rows, R.layout.item_layout, new String[] { "img", "name" },
				new int[] { R.id.list_img, R.id.list_txt });
		listView.setAdapter(dirAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes rows directly, so when a parent row exists, position 0 goes
				// up one level.
				showDir((String) rows.get(position).get("path"));
			}
		});
		showDir(getIntent().getStringExtra(Utils.SELECT_PATH_KEY));
	}

	private void showDir(String path)
	{
		curPath = path;
		// The list is cleared in place, not replaced, because the adapter keeps a reference to
		// this same object.
		rows.clear();
		String parentPath = Utils.getParentPath(path);
		if (parentPath != null)
		{
			addRow(parentPath, R.drawable.ic_back, "..");
		}
		// listFiles returns null when the path is not a readable directory, and the list then
		// shows only the parent row, if there is one.
		File[] dirs = new File(path).listFiles(dirFilter);
		if (dirs != null)
		{
			// File sorts by its path string, so for example "a" comes before "b", as the tests
			// expect.
			Arrays.sort(dirs);
			for (File dir : dirs)
			{
				addRow(dir.getAbsolutePath(), R.drawable.ic_dir, dir.getName());
			}
		}
		txtDefPath.setText(path);
		// This is needed because the adapter does not see changes to rows on its own.
		dirAdapter.notifyDataSetChanged();
	}

	private void addRow(String path, int img, String name)
	{
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("img", img);
		row.put("name", name);
		row.put("path", path);
		rows.add(row);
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
}
