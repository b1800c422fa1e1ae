package com.valsalia.game.childrenpuzzle.free;

/**
 * PuzzleView's monitor: told of the loader thread's progress and of a solved puzzle.
 */
public interface GameStatusChange
{
	/** Progress of PuzzleView's loader task: below 100 while it runs, 100 when done. */
	void refreshProgressBar(int progress);

	/** lastLevel is true only when the 3x3 level was solved. */
	void gameWin(boolean lastLevel);
}
