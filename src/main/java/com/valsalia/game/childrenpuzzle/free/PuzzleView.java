/*
 * Runs a sliding-picture puzzle. A picture is scaled to the view and cut into an n×n grid of tiles
 * (n is 2 or 3) by a task on a LoadResThread. startGame then shuffles a cell-to-tile map and puts
 * the blank in the last cell. D-pad keys and swipes swap the blank with a neighbour worked out by
 * calcCurrentMoveIndex, and each redraw checks every cell for a win, which plays a JET sound and
 * notifies the registered GameStatusChange. Changing the picture, level or size returns to
 * PREPARE, which draws nothing, and queues the same slicing task again.
 */
package com.valsalia.game.childrenpuzzle.free;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.JetPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Objects;

public class PuzzleView extends View {
	public static final int NO_DIR = -1;
	public static final int UP_DIR = KeyEvent.KEYCODE_DPAD_UP;
	public static final int DOWN_DIR = KeyEvent.KEYCODE_DPAD_DOWN;
	public static final int LEFT_DIR = KeyEvent.KEYCODE_DPAD_LEFT;
	public static final int RIGHT_DIR = KeyEvent.KEYCODE_DPAD_RIGHT;

	/**
	 * Grid sizes: Level_1 gives a 2×2 board and Level_2 a 3×3 one, and nextLevel cycles between
	 * just these two.
	 */
	public static final int Level_1 = 2;
	public static final int Level_2 = 3;

	/** 布局信息: 将屏幕平均分割 */
	private int picH;
	private int picW;

	/** 还原后原始图片资源 */
	private Bitmap srcPic;

	/** 大图分割后的小图片资源数组 */
	private Bitmap[] imgArray;

	/** 某个单元格對應的小圖表示那張大图，大图与小图映射 */
	private int[] drawPicIndex;

	/** 空白图所在索引 */
	private int noPicIndex = -1;
	/**
	 * Cells whose tile can swap with the blank for the matching direction, or -1 at a board edge;
	 * calcCurrentMoveIndex rewrites all four after every move.
	 */
	private int moveDownPicIndex = -1;
	private int moveUpPicIndex = -1;
	private int moveLeftPicIndex = -1;
	private int moveRightPicIndex = -1;

	private int colRowNum = Level_1;
	private boolean bEnableMusic = true;
	enum GAMESTATE {
		PREPARE, RUN, WIN, VIEW
	};

	private volatile GAMESTATE state = GAMESTATE.PREPARE;
	private GameStatusChange monitor = null;

	/**
	 * Static, so one player is shared by every PuzzleView, and the JET file is loaded only by the
	 * first slicing task that finds it null.
	 */
	private static JetPlayer jet = null;
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// monitor is used without a null check, so registerMonitor has to come before any
			// progress message arrives.
			monitor.refreshProgressBar(msg.arg1);
		}
	};
	private final Task4InitGameRes task4InitGameRes = new Task4InitGameRes();
	private final Resources res = getResources();
	private Paint mPaint = new Paint();
	private Bitmap originalPic = BitmapFactory.decodeResource(res,
			R.drawable.pic_1);
	private Bitmap defOriginalPic = originalPic;
	private final LoadResThread myThd = new LoadResThread("puzzle-v", handler);

	public PuzzleView(Context context) {
		super(context);
		myThd.start();// 启动线程用于加载音频资源
	}

	public void registerMonitor(GameStatusChange mon) {
		this.monitor = mon;
	}

	public void chgPicAndStartGame(String picPath) {
		try {
			if (picPath != null
					&& FileManager.getInstance().isSDCardAvailable()) {

				// A file that decodes to nothing fails here too, and the game goes on as it was.
				this.originalPic = Objects.requireNonNull(Utils.getThumbnail4Pic(picPath, getHeight()));
			} else {
				this.originalPic = this.defOriginalPic;
			}
			state = GAMESTATE.PREPARE;
			myThd.addTask(task4InitGameRes);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startGame() {
		// The new map has n*n entries, but the tiles it points into come from the last slicing, so
		// imgArray must already match colRowNum.
		drawPicIndex = Utils.getRandomSequence(this.colRowNum * this.colRowNum);
		noPicIndex = drawPicIndex.length - 1;
		calcCurrentMoveIndex(noPicIndex);
		state = GAMESTATE.RUN;
		invalidate();
	}

	public void reloadGame() {
		startGame();
	}

	/**
	 * Cycles the grid size 2 -> 3 -> 2 and reslices the picture on the loader thread. Ignored while
	 * a slicing is pending, as the loader reads the grid size.
	 */
	public void nextLevel() {
		if (state == GAMESTATE.PREPARE) {
			return;
		}
		colRowNum++;
		if (colRowNum > Level_2) {
			colRowNum = Level_1;
		}
		state = GAMESTATE.PREPARE;
		myThd.addTask(task4InitGameRes);
	}

	/** 根据空格图对应图片位置计算可以移动的方向图块的大图index和小图index */
	private void calcCurrentMoveIndex(int noPicIndex) {
		// reset移动的四个索引为无效值
		moveDownPicIndex = -1;
		moveUpPicIndex = -1;
		moveLeftPicIndex = -1;
		moveRightPicIndex = -1;

		// 可以上移吗？
		if (noPicIndex / colRowNum > 0) {
			// A row above exists, so the cell above can take the blank. With n=3 and the blank at
			// 4, this and the checks below give down 1, up 7, right 3, left 5; at 8 only down 5
			// and right 7 remain.
			moveDownPicIndex = noPicIndex - colRowNum;
		}

		// 可以下移吗？
		if (noPicIndex / colRowNum < colRowNum - 1) {
			moveUpPicIndex = noPicIndex + colRowNum;
		}

		// 可以左移吗？
		if (noPicIndex % colRowNum > 0) {
			moveRightPicIndex = noPicIndex - 1;
		}

		// 可以右移吗？
		if (noPicIndex % colRowNum < colRowNum - 1) {
			moveLeftPicIndex = noPicIndex + 1;

		}
	}

	/** 以多少列行生成的图片 */
	private void separateImg(Bitmap srcPic) {
		int len = colRowNum * colRowNum;
		imgArray = new Bitmap[len];
		for (int i = 0; i < len; i++) {
			int currentR = i / colRowNum;
			int currentC = i % colRowNum;
			// Tile i is cut from row i/n, column i%n, so tiles are numbered row by row, the same
			// order onDraw uses for cells.
			imgArray[i] = Bitmap.createBitmap(srcPic, picW * currentC, picH
					* currentR, picW, picH);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 检测当前游戏状态
		if (state == GAMESTATE.PREPARE) {
			return;
		}

		// 获取资源并显示图片
		if (state != GAMESTATE.RUN) {
			canvas.drawBitmap(srcPic, 0, 0, mPaint);
			return;
		}

		if (drawPicIndex != null) {
			int nLen = drawPicIndex.length;
			boolean bWin = true;
			for (int i = 0; i < nLen; i++) {
				/*
				 * 计算行列号
				 */
				int currentR = i / colRowNum;
				int currentC = i % colRowNum;
				// An entry of -1 is left out of the win check; it is drawn, as the last tile, only
				// when it sits in the last cell and every earlier cell already holds its own tile.
				if (drawPicIndex[i] != -1) {
					/*
					 * i代表图片在屏幕当前的位置，drawPicIndex[i]，代表该位置对应于原图的位置，
					 * 打个比方，如果屏幕全白和原图一样，那么此处drawPicIndex[i]应该等于i
					 */
					if (i != drawPicIndex[i]) {
						bWin = false;
					}
					canvas.drawBitmap(imgArray[drawPicIndex[i]], picW
							* currentC, picH * currentR, mPaint);
				} else {
					if (i == nLen - 1 && bWin) {
						canvas.drawBitmap(imgArray[i], picW * currentC, picH
								* currentR, mPaint);
					}
				}
			}

			// The win is found while drawing, so it fires on the redraw after the final move;
			// setting WIN first keeps later redraws from repeating the sound and callback. The
			// argument tells the monitor whether the 3×3 board was won.
			if (bWin) {
				state = GAMESTATE.WIN;
				playWinMusic();
				monitor.gameWin(colRowNum == Level_2);
			}

		}

	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Tile sizes derive from the view size, so a new size queues a fresh slicing.
		if (w != oldw || h != oldh) {
			state = GAMESTATE.PREPARE;
			myThd.addTask(task4InitGameRes);
		}
	}

	/**
	 * 是否处于预览图片状态
	 */
	public boolean isInViewState() {
		return state == GAMESTATE.VIEW;
	}

	public boolean isInRunState() {
		return state == GAMESTATE.RUN;
	}

	public void displaySrcPic() {
		if (state == GAMESTATE.RUN) {
			state = GAMESTATE.VIEW;
			invalidate();
		}
	}

	public void hideSrcPic() {
		if (state == GAMESTATE.VIEW) {
			state = GAMESTATE.RUN;
			invalidate();
		}
	}

	/**
	 * 配置是否需要打开音乐
	 */
	public void configMusic(boolean bEnabled) {
		bEnableMusic = bEnabled;
	}

	public boolean isEnableMusic() {
		return bEnableMusic;
	}

	private void playMoveMusic() {
		if (bEnableMusic && jet != null) {
			byte sSegmentID = 0;
			jet.clearQueue();
			jet.queueJetSegment(0, -1, 0, -2, 0, sSegmentID);
			jet.play();
		}
	}

	private void playWinMusic() {
		if (bEnableMusic && jet != null) {
			byte sSegmentID = 0;
			jet.clearQueue();
			jet.queueJetSegment(2, -1, 0, 2, 0, sSegmentID);
			jet.play();
		}
	}

	private boolean canMovePic(int nDir) {
		boolean bCanMove = false;
		int movePicIndex = -1;
		switch (nDir) {
		case UP_DIR:
			if (moveUpPicIndex != -1) {
				bCanMove = true;
				movePicIndex = moveUpPicIndex;
			}
			break;

		case DOWN_DIR:
			if (moveDownPicIndex != -1) {
				bCanMove = true;
				movePicIndex = moveDownPicIndex;
			}
			break;

		case LEFT_DIR:
			if (moveLeftPicIndex != -1) {
				bCanMove = true;
				movePicIndex = moveLeftPicIndex;
			}
			break;

		case RIGHT_DIR:
			if (moveRightPicIndex != -1) {
				bCanMove = true;
				movePicIndex = moveRightPicIndex;
			}
			break;
		}

		/*
		 * 将数据进行调整
		 */
		if (bCanMove) {
			// Swaps the blank with the chosen neighbour, then moves noPicIndex there and
			// recomputes the neighbours; NO_DIR or a blocked direction leaves the board unchanged.
			int tmp = drawPicIndex[noPicIndex];
			drawPicIndex[noPicIndex] = drawPicIndex[movePicIndex];
			drawPicIndex[movePicIndex] = tmp;
			noPicIndex = movePicIndex;
			calcCurrentMoveIndex(noPicIndex);
		}
		return bCanMove;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (state == GAMESTATE.RUN) {
			boolean bUsedKey = false;
			switch (keyCode) {
			case DOWN_DIR:
			case UP_DIR:
			case LEFT_DIR:
			case RIGHT_DIR:

				// All four direction keys are reported as handled while running, even when the
				// move is blocked at an edge.
				bUsedKey = true;
				if (canMovePic(keyCode)) {
					playMoveMusic();
					invalidate();
				}
				break;

			default:
				break;
			}
			return bUsedKey;
		}
		return false;
	}

	private float mPreviousX;
	private float mPreviousY;

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (state != GAMESTATE.RUN) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		float dx;
		float dy;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPreviousX = x;
			mPreviousY = y;
			break;

		case MotionEvent.ACTION_UP:
			dx = x - mPreviousX;
			dy = y - mPreviousY;
			if (canMovePic(getDir(dx, dy))) {
				playMoveMusic();
				invalidate();
			}
			break;

		default:
			break;
		}
		// Returning true while running is what makes Android deliver the ACTION_UP that ends a
		// swipe.
		return true;
	}

	private int getDir(float dx, float dy) {

		/*
		 * 首先处理x的方向
		 */
		int nDir = NO_DIR;
		// The steeper axis wins: dx=30, dy=10 gives RIGHT, and dx=10, dy=-30 gives UP. An exact
		// diagonal such as dx=dy=20, or a tap with no movement, fails every check and stays
		// NO_DIR.
		if (dx > 0) {
			if (Math.abs(dy / dx) < 1) {
				nDir = RIGHT_DIR;
			}
		} else if (dx < 0) {
			if (Math.abs(dy / dx) < 1) {
				nDir = LEFT_DIR;
			}
		}

		/*
		 * 再次处理y的方向
		 */
		if (dy > 0) {
			if (Math.abs(dx / dy) < 1) {
				nDir = DOWN_DIR;
			}
		} else if (dy < 0) {
			if (Math.abs(dx / dy) < 1) {
				nDir = UP_DIR;
			}
		}

		return nDir;
	}

	public void destroyRes() {
		Utils.stopThd(myThd);
	}

	private class Task4InitGameRes implements Runnable {
		public void run() {
			try {
				// Runs on the loader thread; a failure while loading the sound is only logged, so
				// slicing still goes ahead.
				if (jet == null) {
					jet = JetPlayer.getJetPlayer();
					jet.clearQueue();
					jet.loadJetFile(res.openRawResourceFd(R.raw.puzzle));
				}
			} catch (Exception e) {
				Log.e("puzzle", e.getLocalizedMessage());
			}

			// Integer division drops the remainder, so the picture is scaled to a whole multiple
			// of the tile size. A 481-pixel-wide view with n=2 gives 240-pixel tiles and a
			// 480-pixel picture, which the tiles then cover exactly.
			picW = getWidth() / colRowNum;
			picH = getHeight() / colRowNum;
			srcPic = Utils.zoomImage(originalPic, picW * colRowNum, picH
					* colRowNum);
			separateImg(srcPic);
		}
	}
}
