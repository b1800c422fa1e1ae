/*
 * The launcher screen and the PuzzleView's monitor. PuzzleView reports loader progress through
 * refreshProgressBar, and at 100 this activity hides the bar, resets the view button and calls
 * startGame, so every load ends in a running game. gameWin offers the next level or a replay. The
 * buttons toggle music or the full-picture view, open the picture picker or show the info dialog.
 * The picker's result comes back in onActivityResult, which hands the chosen path to the view.
 */
package com.valsalia.game.childrenpuzzle.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * The launcher activity: holds the PuzzleView, its progress bar and the buttons, and is the
 * view's monitor.
 */
public class PuzzleActivity extends Activity implements GameStatusChange
{
	private PuzzleView puzzleView;
	private View proBar;
	private View btnView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Utils.fullScreen(this);
		setContentView(R.layout.main);
		proBar = findViewById(R.id.pro_bar);
		btnView = findViewById(R.id.btn_view);

		puzzleView = new PuzzleView(this);
		puzzleView.registerMonitor(this);
		// The view takes focus so that D-pad key events dispatched to the activity reach it.
		puzzleView.setFocusableInTouchMode(true);
		// Index 0 keeps the progress bar drawn above the puzzle.
		((ViewGroup) findViewById(R.id.puzzle_v)).addView(puzzleView, 0);
		puzzleView.requestFocus();
	}

	public void refreshProgressBar(int progress)
	{
		if (progress < 100)
		{
			proBar.setVisibility(View.VISIBLE);
		}
		else
		{
			proBar.setVisibility(View.GONE);
			// A new game starts hidden, so the button goes back to its "view" icon whatever it
			// showed before the load.
			btnView.setBackgroundResource(R.drawable.ic_view);
			puzzleView.startGame();
		}
	}

	public void gameWin(boolean lastLevel)
	{
		String msg = lastLevel ? "Well done! You solved the biggest puzzle. Start again with the small one?"
				: "Well done! Try the next level?";
		// Because the dialog is not cancelable, it can only be closed by one of its two buttons,
		// and each of them starts a new game.
		new AlertDialog.Builder(this).setMessage(msg).setCancelable(false)
				.setPositiveButton("Next level", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						puzzleView.nextLevel();
					}
				}).setNegativeButton("Play again", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						puzzleView.reloadGame();
					}
				}).show();
	}

	//process button click by touch
	public void onBtnClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_sound:
			// The state is toggled first and then read back, so the icon always matches what the
			// view ended up with.
			puzzleView.configMusic(!puzzleView.isEnableMusic());
			v.setBackgroundResource(puzzleView.isEnableMusic() ? R.drawable.ic_soundon : R.drawable.ic_soundoff);
			break;
		case R.id.btn_view:
			// Outside the view and run states, for example while loading, a press does nothing.
			if (puzzleView.isInViewState())
			{
				puzzleView.hideSrcPic();
				v.setBackgroundResource(R.drawable.ic_view);
			}
			else if (puzzleView.isInRunState())
			{
				puzzleView.displaySrcPic();
				v.setBackgroundResource(R.drawable.ic_no_view);
			}
			break;
		case R.id.btn_search:
			// The request code is not checked in onActivityResult, so any result from this launch
			// is handled there.
			startActivityForResult(new Intent(this, SelectPicActivity.class), 0);
			break;
		case R.id.btn_info:
			new AlertDialog.Builder(this).setView(getLayoutInflater().inflate(R.layout.info, null)).show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Utils' result codes are the reverse of the platform's; a back press carries no data.
		if (resultCode == Utils.RESPONSE_CODE_OK && data != null)
		{
			// A null path (the default entry) brings back the default picture.
			puzzleView.chgPicAndStartGame(data.getStringExtra(Utils.SELECT_PATH_KEY));
		}
	}

	@Override
	protected void onDestroy()
	{
		// The view's resources are released before the activity itself is torn down.
		puzzleView.destroyRes();
		super.onDestroy();
	}
}
