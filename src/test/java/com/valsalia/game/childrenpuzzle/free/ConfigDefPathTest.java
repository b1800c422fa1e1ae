/*
 * Tests the folder chooser across three activities: the game, the picture list and ConfigDefPath.
 * Robolectric does not deliver results between activities built on their own, so each result is
 * read from the finished activity and handed back with receiveResult. One test browses down, up
 * and down again and confirms, then checks that the list rescans the chosen folder and that a new
 * picture list still shows it. The other test, with no storage mounted, expects only a toast.
 */
package com.valsalia.game.childrenpuzzle.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigDefPathTest
{
	/**
	 * This is the label that showDir sets to the folder it lists.
	 */
	private static String shownPath(ConfigDefPath act)
	{
		return ((TextView) act.findViewById(R.id.txt_def_path)).getText().toString();
	}

	private static void pick(ConfigDefPath act, int position)
	{
		ListView list = act.findViewById(R.id.conf_def_path);
		// Passing a null row view is enough, because the listener uses only the position.
		list.performItemClick(null, position, 0);
	}

	@Test
	public void chosenFolderIsScannedShownAndKeptForNextStart() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		Play.picture(new File(sd, "top.png"), 200, 200, Color.RED);
		Play.picture(new File(sd, "b/inside.png"), 200, 200, Color.BLUE);
		// An empty folder "a" sorts before "b", which fixes the row positions used below.
		new File(sd, "a").mkdirs();

		PuzzleActivity game = Play.start().get();
		ActivityController<SelectPicActivity> selCtl = Play.search(game);
		SelectPicActivity sel = selCtl.get();
		sel.findViewById(R.id.btn_path).performClick();
		Intent intent = shadowOf(sel).getNextStartedActivity();
		ConfigDefPath cfg = Robolectric.buildActivity(ConfigDefPath.class, intent).setup().get();
		assertEquals(sd.getAbsolutePath(), shownPath(cfg));

		pick(cfg, 1); // the parent row comes first, then a and b
		assertEquals(new File(sd, "a").getAbsolutePath(), shownPath(cfg));
		// "a" has no subfolders, so row 0 is its parent row.
		pick(cfg, 0);
		assertEquals(sd.getAbsolutePath(), shownPath(cfg));
		pick(cfg, 2);
		String chosen = new File(sd, "b").getAbsolutePath();
		assertEquals(chosen, shownPath(cfg));
		cfg.findViewById(R.id.btn_config).performClick();

		assertTrue(cfg.isFinishing());
		shadowOf(sel).receiveResult(intent, shadowOf(cfg).getResultCode(), shadowOf(cfg).getResultIntent());
		// The picture list rescans off the main thread. Only the default entry and inside.png from
		// the chosen folder are expected, not top.png from the root.
		Play.waitFor(() -> Play.names(sel).equals(Arrays.asList(sel.getString(R.string.def_pic), "inside.png")));
		TextView cur = sel.findViewById(R.id.cur_sel_path);
		// The label is the default_path text followed by the chosen folder.
		assertEquals(sel.getString(R.string.default_path) + chosen, cur.getText().toString());

		// A fresh picture list opened after this one is destroyed must still show the chosen
		// folder.
		selCtl.pause().stop().destroy();
		SelectPicActivity next = Play.search(game).get();
		assertEquals(cur.getText().toString(), ((TextView) next.findViewById(R.id.cur_sel_path)).getText().toString());
	}

	@Test
	public void withoutSdCardPathButtonSaysSo() throws Exception
	{
		// No MEDIA_MOUNTED state is set here, so storage keeps Robolectric's default state.
		SelectPicActivity sel = Play.search(Play.start().get()).get();
		sel.findViewById(R.id.btn_path).performClick();
		assertEquals(sel.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sel).getNextStartedActivity());
	}
}
