/*
 * Tests the picture list against a mounted SD card, set up before each test. The tests cover the
 * list's contents, reloading, paging with "load more", what each kind of pick does to the running
 * game, and the toast shown for a folder without pictures. The picker's result is handed back to
 * the game by hand, as Robolectric does not pass it on. A pick is checked by drawing the view
 * while the whole picture shows and sampling one pixel's colour.
 */
package com.valsalia.game.childrenpuzzle.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectPicActivityTest
{
	private File sd;

	@Before
	public void mountSdCard()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
	}

	/** The colour at a point of what the puzzle view shows while the whole picture is viewed. */
	private static int viewedColor(PuzzleActivity game)
	{
		PuzzleView view = Play.puzzle(game);
		// The first press shows the whole picture for the draw, and the second returns the game to
		// the run state.
		game.findViewById(R.id.btn_view).performClick();
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		game.findViewById(R.id.btn_view).performClick();
		// One pixel, at half the width and a quarter of the height, identifies the one-colour
		// picture.
		return shot.getPixel(view.getWidth() / 2, view.getHeight() / 4);
	}

	/** Hands the picker's result back to the game, as the system does when it finishes. */
	private static void returnTo(PuzzleActivity game, Activity picker)
	{
		assertTrue(picker.isFinishing());
		// The request code does not matter, because PuzzleActivity's onActivityResult ignores it.
		shadowOf(game).receiveResult(new Intent(game, SelectPicActivity.class), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	@Test
	public void listsDefaultAndPicturesOfFolderAndSubfoldersThenReloads() throws Exception
	{
		Play.picture(new File(sd, "wide.png"), 300, 200, Color.GREEN);
		Play.picture(new File(sd, "sub/deep.jpg"), 250, 250, Color.BLUE);
		Play.picture(new File(sd, "small.png"), 150, 300, Color.RED);
		// A file that is not a picture must not be listed.
		new File(sd, "notes.txt").createNewFile();

		SelectPicActivity act = Play.search(Play.start().get()).get();
		String def = act.getString(R.string.def_pic);
		assertEquals(def, Play.names(act).get(0));
		// The set ignores the order after the default entry. deep.jpg, from a subfolder, must be
		// listed, and small.png must not be.
		assertEquals(new HashSet<>(Arrays.asList(def, "wide.png", "deep.jpg")), new HashSet<>(Play.names(act)));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// A progress dialog was shown during the scan and closed once the scan finished.
		assertFalse(progress.isShowing());

		Play.picture(new File(sd, "new.png"), 200, 200, Color.GREEN);
		String second = Play.names(act).get(1);
		// While the loader is held here the reload's scan waits: a pick meanwhile gets the row shown.
		Field thd = SelectPicActivity.class.getDeclaredField("myThd");
		thd.setAccessible(true);
		synchronized (thd.get(act))
		{
			act.findViewById(R.id.btn_reload).performClick();
			((ListView) act.findViewById(R.id.listV)).performItemClick(null, 1, 0);
		}
		// The result carries the path of the row shown before the reload.
		assertTrue(shadowOf(act).getResultIntent().getStringExtra(Utils.SELECT_PATH_KEY).endsWith(second));
		Play.waitFor(() -> Play.names(act).contains("new.png"));
		// The total is the default entry plus wide.png, deep.jpg and new.png.
		assertEquals(4, Play.names(act).size());
	}

	@Test
	public void loadMoreListsTheRestAndTurnsToLoaded() throws Exception
	{
		for (int i = 0; i < 7; i++)
		{
			Play.picture(new File(sd, "p" + i + ".png"), 200, 200, Color.GREEN);
		}
		SelectPicActivity act = Play.search(Play.start().get()).get();
		// With seven pictures, the first page holds the default entry and four pictures.
		assertEquals(5, Play.names(act).size());
		assertTrue(Play.shows(act.findViewById(R.id.btn_load_data), R.drawable.ic_load_more));
		act.findViewById(R.id.btn_load_data).performClick();
		// The total is the default entry plus all seven pictures.
		Play.waitFor(() -> Play.names(act).size() == 8);
		Play.waitFor(() -> Play.shows(act.findViewById(R.id.btn_load_data), R.drawable.ic_load_suc));
	}

	@Test
	public void pickStartsPuzzleOnPictureDefaultBringsBackPic1AndBackChangesNothing() throws Exception
	{
		File green = Play.picture(new File(sd, "green.png"), 300, 300, Color.GREEN);
		PuzzleActivity game = Play.start().get();
		PuzzleView view = Play.puzzle(game);
		// This is the default picture's colour, used later to recognise that it is back.
		int pic1 = viewedColor(game);

		SelectPicActivity act = Play.search(game).get();
		ListView list = act.findViewById(R.id.listV);
		// The row is found by name, because the listing order of pictures is not fixed.
		list.performItemClick(null, Play.names(act).indexOf(green.getName()), 0);
		returnTo(game, act);
		Play.waitFor(view::isInRunState);
		assertEquals(Color.GREEN, viewedColor(game));
		// A newly picked picture starts again at the 2x2 level.
		assertEquals(4, Play.board(view).length);

		act = Play.search(game).get();
		((ListView) act.findViewById(R.id.listV)).performItemClick(null, 0, 0);
		returnTo(game, act);
		Play.waitFor(view::isInRunState);
		assertEquals(pic1, viewedColor(game));

		int[] board = Play.board(view);
		act = Play.search(game).get();
		// The back button still finishes the picker with a result. The unchanged board shows that
		// the game was not restarted.
		act.findViewById(R.id.btn_back).performClick();
		returnTo(game, act);
		Play.waitFor(view::isInRunState);
		assertArrayEquals(board, Play.board(view));
		assertEquals(pic1, viewedColor(game));

		// A picture removed after it was listed: the game goes on as it was.
		act = Play.search(game).get();
		// The file is deleted only after it has been listed, so its row is still there to pick.
		assertTrue(green.delete());
		((ListView) act.findViewById(R.id.listV)).performItemClick(null, Play.names(act).indexOf(green.getName()), 0);
		returnTo(game, act);
		Play.waitFor(view::isInRunState);
		assertArrayEquals(board, Play.board(view));
		assertEquals(pic1, viewedColor(game));
	}

	@Test
	public void folderWithoutPicturesSaysNoData() throws Exception
	{
		SelectPicActivity act = Play.search(Play.start().get()).get();
		// The toast comes only after the background scan finds nothing, so the test waits for it.
		Play.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(act.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
	}
}
