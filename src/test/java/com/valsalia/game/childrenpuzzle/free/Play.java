package com.valsalia.game.childrenpuzzle.free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helpers: start the launcher and the picture list, wait for the loader threads, read what shows. */
final class Play
{
	/** Runs main-looper messages until the condition holds; the loader threads post from afar. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static ActivityController<PuzzleActivity> start() throws InterruptedException
	{
		ActivityController<PuzzleActivity> ctl = Robolectric.buildActivity(PuzzleActivity.class).setup();
		waitFor(puzzle(ctl.get())::isInRunState);
		return ctl;
	}

	static PuzzleView puzzle(Activity act)
	{
		return (PuzzleView) ((ViewGroup) act.findViewById(R.id.puzzle_v)).getChildAt(0);
	}

	/** Presses the launcher's search button and starts the SelectPicActivity it asks for. */
	static ActivityController<SelectPicActivity> search(Activity game) throws InterruptedException
	{
		game.findViewById(R.id.btn_search).performClick();
		Intent intent = shadowOf(game).getNextStartedActivity();
		ActivityController<SelectPicActivity> ctl = Robolectric.buildActivity(SelectPicActivity.class, intent).setup();
		ListView list = ctl.get().findViewById(R.id.listV);
		waitFor(() -> list.getAdapter() != null);
		return ctl;
	}

	/** The names listed by SelectPicActivity, footer left out. */
	static List<String> names(Activity act)
	{
		ListView list = act.findViewById(R.id.listV);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.list_txt)).getText().toString());
		}
		return names;
	}

	/** Writes a one-colour PNG picture. */
	static File picture(File file, int w, int h, int color) throws IOException
	{
		file.getParentFile().mkdirs();
		Bitmap pic = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		pic.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			pic.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** True when the view's background is the given drawable resource. */
	static boolean shows(View v, int drawableId)
	{
		return v.getBackground().getConstantState() == v.getContext().getDrawable(drawableId).getConstantState();
	}

	/** The board: for each cell, the tile it shows, -1 for the blank. */
	static int[] board(PuzzleView view) throws ReflectiveOperationException
	{
		Field f = PuzzleView.class.getDeclaredField("drawPicIndex");
		f.setAccessible(true);
		return ((int[]) f.get(view)).clone();
	}
}
