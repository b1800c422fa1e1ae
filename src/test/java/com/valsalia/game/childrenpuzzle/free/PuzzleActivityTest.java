/*
 * Plays the game through the activity with keys, touches and buttons, and reads the board through
 * Play.board. The board lists cells row by row, with -1 as the blank. Every test starts from
 * Play.start, which waits until the first 2x2 puzzle is shuffled and running. The last test checks
 * Utils.getRandomSequence directly: the result must be shuffled and solvable.
 */
package com.valsalia.game.childrenpuzzle.free;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTest
{
	private static void key(PuzzleActivity act, int code)
	{
		// Dispatching through the activity lets the focused PuzzleView receive the key, as on a
		// device.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private static void touch(View v, int action, float x, float y)
	{
		long t = SystemClock.uptimeMillis();
		// Each touch is a single event with no history, stamped with the current uptime.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void startShowsShuffledTwoByTwoPuzzleAndStops() throws Exception
	{
		ActivityController<PuzzleActivity> ctl = Play.start();
		int[] board = Play.board(Play.puzzle(ctl.get()));
		// The first level is 2x2, with the blank in the bottom-right cell and the tiles not yet in
		// order.
		assertEquals(4, board.length);
		assertEquals(-1, board[3]);
		assertFalse(Arrays.equals(new int[] { 0, 1, 2, -1 }, board));
		assertEquals(View.GONE, ctl.get().findViewById(R.id.pro_bar).getVisibility());
		// The loader thread must end on destroy, or this hangs.
		ctl.pause().stop().destroy();
	}

	@Test
	public void dpadMovesTileIntoBlankOnlyWhereOneIsNext() throws Exception
	{
		PuzzleActivity act = Play.start().get();
		PuzzleView view = Play.puzzle(act);
		int[] before = Play.board(view);
		// Cells are 0 1 / 2 3 with the blank at 3, so only DOWN and RIGHT can move a tile here.
		key(act, KeyEvent.KEYCODE_DPAD_UP); // no tile below the blank
		key(act, KeyEvent.KEYCODE_DPAD_LEFT); // no tile right of the blank
		assertArrayEquals(before, Play.board(view));
		key(act, KeyEvent.KEYCODE_DPAD_DOWN); // the tile above slides down
		int[] after = Play.board(view);
		// DOWN moves the tile in cell 1, above the blank, into cell 3, and leaves the blank at 1.
		assertEquals(-1, after[1]);
		assertEquals(before[1], after[3]);
	}

	@Test
	public void swipeMovesTileInItsMainDirection() throws Exception
	{
		PuzzleView view = Play.puzzle(Play.start().get());
		int[] before = Play.board(view);
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		// dx is +30 and dy is -60, so the vertical part wins and the swipe counts as up.
		touch(view, MotionEvent.ACTION_UP, 130, 40); // mostly up: no tile below the blank
		assertArrayEquals(before, Play.board(view));
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		// dx is +100 and dy is +30, so the swipe counts as right, and the tile in cell 2 slides
		// into cell 3.
		touch(view, MotionEvent.ACTION_UP, 200, 130); // mostly right
		int[] after = Play.board(view);
		assertEquals(-1, after[2]);
		assertEquals(before[2], after[3]);
	}

	/** Plays round the blank's cycle, which rotates the three tiles: any 2x2 shuffle is solved within 12 moves. */
	private static AlertDialog solveTwoByTwo(PuzzleActivity act) throws Exception
	{
		PuzzleView view = Play.puzzle(act);
		// The view is drawn after each move as on a device. The loop stops once the view leaves
		// the run state.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		int[] cycle = { KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT };
		// One lap of DOWN, RIGHT, UP, LEFT brings the blank back to cell 3 and moves each tile one
		// place round the ring, so three laps pass through every arrangement that has the blank
		// there.
		for (int i = 0; i < 12 && view.isInRunState(); i++)
		{
			key(act, cycle[i % 4]);
			view.draw(canvas);
		}
		assertArrayEquals(new int[] { 0, 1, 2, -1 }, Play.board(view));
		// The dialog shown last is the win dialog that gameWin opens.
		AlertDialog win = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(win.isShowing());
		return win;
	}

	@Test
	public void solvingShowsWinDialogWithPlayAgainOrNextLevel() throws Exception
	{
		PuzzleActivity act = Play.start().get();
		PuzzleView view = Play.puzzle(act);
		// The negative button, "Play again", reshuffles the same 2x2 level.
		solveTwoByTwo(act).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Play.waitFor(view::isInRunState);
		assertEquals(4, Play.board(view).length);
		assertFalse(Arrays.equals(new int[] { 0, 1, 2, -1 }, Play.board(view)));

		View next = solveTwoByTwo(act).getButton(AlertDialog.BUTTON_POSITIVE);
		next.performClick();
		next.performClick(); // a quick double tap goes up one level
		Play.waitFor(view::isInRunState);
		int[] board = Play.board(view);
		// Nine cells mean the 3x3 level, again with the blank last.
		assertEquals(9, board.length);
		assertEquals(-1, board[8]);
	}

	@Test
	public void viewSoundAndInfoButtons() throws Exception
	{
		PuzzleActivity act = Play.start().get();
		PuzzleView view = Play.puzzle(act);
		View btnView = act.findViewById(R.id.btn_view);
		btnView.performClick();
		assertTrue(view.isInViewState());
		assertTrue(Play.shows(btnView, R.drawable.ic_no_view));
		int[] board = Play.board(view);
		// While the whole picture is viewed, moves are ignored.
		key(act, KeyEvent.KEYCODE_DPAD_DOWN);
		assertArrayEquals(board, Play.board(view));
		btnView.performClick();
		assertTrue(view.isInRunState());
		assertTrue(Play.shows(btnView, R.drawable.ic_view));

		View btnSound = act.findViewById(R.id.btn_sound);
		btnSound.performClick();
		// Music starts enabled, so the first press turns it off.
		assertFalse(view.isEnableMusic());
		assertTrue(Play.shows(btnSound, R.drawable.ic_soundoff));
		btnSound.performClick();
		assertTrue(view.isEnableMusic());
		assertTrue(Play.shows(btnSound, R.drawable.ic_soundon));

		act.findViewById(R.id.btn_info).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertNotNull(info.findViewById(R.id.info));
	}

	@Test
	public void shuffleIsNeverSolvedAndAlwaysSolvable()
	{
		for (int size : new int[] { 4, 9 })
		{
			for (int n = 0; n < 300; n++)
			{
				// With the blank fixed in the last cell, an arrangement can be solved only when
				// its tiles have an even number of inversions. For example, {1,2,0} has 2
				// inversions and passes, while {1,0,2} has 1 and would fail. Requiring more than
				// zero also rules out the solved order.
				int[] seq = Utils.getRandomSequence(size);
				assertEquals(-1, seq[size - 1]);
				int[] sorted = Arrays.copyOf(seq, size - 1);
				Arrays.sort(sorted);
				int inversions = 0;
				for (int i = 0; i < size - 1; i++)
				{
					assertEquals(i, sorted[i]);
					for (int j = i + 1; j < size - 1; j++)
					{
						inversions += seq[i] > seq[j] ? 1 : 0;
					}
				}
				assertTrue(inversions > 0 && inversions % 2 == 0);
			}
		}
	}
}
