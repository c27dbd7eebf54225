/*
 * Drives the puzzle activity under Robolectric as a player would, through clicks, swipes, the back
 * key and menu items, and checks the board, timer, dialogs and saved records. Helpers read state
 * back from the screen: the timer from digit images ordered by x, the pause hint from views added
 * to the window manager, and dialog text from the HTML last loaded into the web view. After each
 * test, every activity's timer threads are interrupted.
 */
package chen.akira1229.chinesechesspuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ChineseChessPuzzleTest {
	private final List<ChineseChessPuzzle> started = new ArrayList<ChineseChessPuzzle>();

	private ChineseChessPuzzle start() {
		ChineseChessPuzzle a = Robolectric.buildActivity(ChineseChessPuzzle.class).setup().get();
		started.add(a);
		return a;
	}

	@After
	public void stopCounters() {
		for (ChineseChessPuzzle a : started)
			a.threadGroup1.interrupt();
	}

	private static int resId(Drawable d) {
		// Returns 0 for no background, so the empty gap cell never equals a drawable id.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** The number that the timer's digit images show on the top bar, read left to right. */
	private static int shownCounter(ChineseChessPuzzle a) {
		List<Integer> num = Arrays.asList(R.drawable.num0, R.drawable.num1, R.drawable.num2,
				R.drawable.num3, R.drawable.num4, R.drawable.num5, R.drawable.num6,
				R.drawable.num7, R.drawable.num8, R.drawable.num9);
		List<View> digits = new ArrayList<View>();
		for (int i = 0; i < a.mAbsoluteLayout.getChildCount(); i++)
			if (num.contains(resId(a.mAbsoluteLayout.getChildAt(i).getBackground())))
				digits.add(a.mAbsoluteLayout.getChildAt(i));
		digits.sort((v, w) -> ((AbsoluteLayout.LayoutParams) v.getLayoutParams()).x
				- ((AbsoluteLayout.LayoutParams) w.getLayoutParams()).x);
		// Digits sorted by x combine as a decimal number: a 4 at x 420 and a 2 at x 450 give
		// 4*10+2 = 42.
		int n = 0;
		for (View v : digits)
			n = n * 10 + num.indexOf(resId(v.getBackground()));
		return n;
	}

	private static List<View> windows(ChineseChessPuzzle a) {
		// Views added straight to the window manager; the OnScreenHint label and the options menu
		// are looked for here.
		return ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
	}

	private static boolean hintShown(ChineseChessPuzzle a) {
		for (View v : windows(a))
			if (v instanceof TextView && ((TextView) v).getText().toString()
					.equals(a.getString(R.string.app_pause)))
				return true;
		return false;
	}

	/** A player's swipe over the board, from (x1, y1) to (x2, y2) on the screen. */
	private static void swipe(ChineseChessPuzzle a, float x1, float y1, float x2, float y2) {
		// All three events share one down time; the move comes at the midpoint 20 ms later and the
		// up 40 ms after the down.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE,
				(x1 + x2) / 2, (y1 + y2) / 2, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private static String shownHtml(ChineseChessPuzzle a) {
		// Fails unless the shared dialog is open, then returns the HTML most recently given to
		// wv1.
		assertTrue(a.myDialog.isShowing());
		return shadowOf(a.wv1).getLastLoadDataWithBaseURL().data;
	}

	private static void idle() {
		// Runs tasks queued on the main looper, such as UI updates posted from other threads,
		// before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsShuffledBoardPausedBehindSettings() {
		ChineseChessPuzzle a = start();

		// The gap cell (3,3) is skipped; sorting both lists and comparing them proves that the
		// other fifteen tiles are the solved tiles in some order.
		List<Integer> solved = new ArrayList<Integer>();
		List<Integer> shown = new ArrayList<Integer>();
		for (int x = 0; x < 4; x++)
			for (int y = 0; y < 4; y++) {
				assertEquals(a.mAbsoluteLayout, a.ivMAP[x][y].getParent());
				if (x == 3 && y == 3)
					continue;
				solved.add(a.intMAP[x][y]);
				shown.add(a.intMAPtmp[x][y]);
				assertEquals(a.img1[a.intMAPtmp[x][y]], resId(a.ivMAP[x][y].getBackground()));
			}
		assertEquals(99, a.intMAPtmp[3][3]);
		assertNull(a.ivMAP[3][3].getBackground());
		solved.sort(null);
		shown.sort(null);
		assertEquals(solved, shown);

		assertEquals(a.mAbsoluteLayout, a.mImgBtnMenu.getParent());
		assertEquals(R.drawable.btnmenu, resId(a.mImgBtnMenu.getBackground()));
		assertEquals(R.drawable.icon,
				resId(a.mAbsoluteLayout.findViewWithTag("3").getBackground()));
		assertEquals(R.drawable.play, resId(a.mImgBtnPause.getBackground()));
		assertEquals(0, shownCounter(a));
		assertTrue(a.settingsDialog.isShowing());
		assertEquals(R.drawable.pic1, resId(a.iv1.getBackground()));
		assertTrue(a.gamepause);
	}

	@Test
	public void settingsChangePiecesOkAndLogo() {
		ChineseChessPuzzle a = start();
		// Each btn2 click switches the piece set, first to set 2 and then back to set 1; the
		// preview iv1 and every non-gap tile must match img2 or img1.
		for (int set = 2; set >= 1; set--) {
			a.btn2.performClick();
			assertEquals(set == 2 ? R.drawable.pic2 : R.drawable.pic1,
					resId(a.iv1.getBackground()));
			for (int x = 0; x < 4; x++)
				for (int y = 0; y < 4; y++)
					if (a.intMAPtmp[x][y] != 99)
						assertEquals((set == 2 ? a.img2 : a.img1)[a.intMAPtmp[x][y]],
								resId(a.ivMAP[x][y].getBackground()));
		}

		// btn1 closes settings and starts play; the view tagged "3" reopens settings, pauses the
		// game and shows the hint.
		a.btn1.performClick();
		assertFalse(a.settingsDialog.isShowing());
		assertFalse(a.gamepause);

		a.mAbsoluteLayout.findViewWithTag("3").performClick();
		assertTrue(a.settingsDialog.isShowing());
		assertTrue(a.gamepause);
		assertTrue(hintShown(a));
	}

	@Test
	public void pauseButtonTogglesPauseHintAndIcon() {
		ChineseChessPuzzle a = start();
		a.btn1.performClick();
		assertFalse(hintShown(a));

		a.mImgBtnPause.performClick();
		assertTrue(a.gamepause);
		assertTrue(hintShown(a));
		assertEquals(R.drawable.play, resId(a.mImgBtnPause.getBackground()));

		a.mImgBtnPause.performClick();
		assertFalse(a.gamepause);
		assertFalse(hintShown(a));
		assertEquals(R.drawable.pause, resId(a.mImgBtnPause.getBackground()));
	}

	@Test
	public void timerTicksWhileRunningOnly() throws Exception {
		ChineseChessPuzzle a = start();
		Thread.sleep(1300);
		idle();
		assertEquals(0, shownCounter(a));

		a.btn1.performClick();
		Thread.sleep(2400);
		idle();
		int running = shownCounter(a);
		// A 2.4 s sleep allows one to three ticks so that thread timing cannot fail the test; the
		// screen and mc.nowCounter must agree.
		assertTrue("ticked " + running, running >= 1 && running <= 3);
		assertEquals(a.mc.nowCounter, running);

		a.mImgBtnPause.performClick();
		Thread.sleep(1300);
		idle();
		assertEquals(running, shownCounter(a));
	}

	@Test
	public void swipeSlidesTileBesideGap() {
		ChineseChessPuzzle a = start();
		int[] at = new int[2];
		// at holds the top-left corner of a bottom-row cell, so y, 20 px below that edge, runs
		// along the bottom row.
		a.ivMAP[1][3].getLocationOnScreen(at);
		float y = at[1] + 20;
		a.btn1.performClick();

		// With the gap at the right end there is no tile to its right to pull in, so a leftward
		// swipe changes nothing.
		swipe(a, 200, y, 20, y);
		assertEquals(3, a.nullXY[0]);
		assertEquals(99, a.intMAPtmp[3][3]);

		int moved = a.intMAPtmp[2][3];
		// A rightward swipe slides the tile at (2,3) into the gap, which moves to (2,3).
		swipe(a, 20, y, 200, y);
		assertEquals(2, a.nullXY[0]);
		assertEquals(99, a.intMAPtmp[2][3]);
		assertEquals(moved, a.intMAPtmp[3][3]);
		assertEquals(a.img1[moved], resId(a.ivMAP[3][3].getBackground()));
		assertNull(a.ivMAP[2][3].getBackground());

		moved = a.intMAPtmp[2][2];
		// A 150 px downward swipe ending on the bottom row pulls the tile above, at (2,2), down
		// into the gap.
		swipe(a, 100, at[1] - 150, 100, at[1]);
		assertEquals(2, a.nullXY[1]);
		assertEquals(moved, a.intMAPtmp[2][3]);

		// While the game is paused the swipe is ignored.
		a.mImgBtnPause.performClick();
		swipe(a, 20, y, 200, y);
		assertEquals(2, a.nullXY[0]);
		assertEquals(2, a.nullXY[1]);
	}

	@Test
	public void solvingSavesBestRecordAndKeepsTenFastest() throws Exception {
		ChineseChessPuzzle a = start();
		// Ten saved records at 100, 200 … 1000 seconds fill the top ten.
		for (int score = 100; score <= 1000; score += 100) {
			ContentValues row = new ContentValues();
			row.put("name", "p" + score);
			row.put("score", score);
			a.myToDoDB.getWritableDatabase().insert("table_chinesechesspuzzle", null, row);
		}
		a.btn1.performClick();
		// The board is set one move from solved, with the gap at (2,3), so the leftward swipe in
		// the bottom row finishes the puzzle.
		for (int x = 0; x < 4; x++)
			a.intMAPtmp[x] = a.intMAP[x].clone();
		a.intMAPtmp[2][3] = 99;
		a.nullXY[0] = 2;
		a.nullXY[1] = 3;
		a.mc.nowCounter = 450;
		int[] at = new int[2];
		a.ivMAP[1][3].getLocationOnScreen(at);

		swipe(a, 200, at[1] + 20, 20, at[1] + 20);
		assertTrue(a.bestAlerDialog.isShowing());
		// 450 s is slower than 100 to 400 and faster than 500, so it ranks fifth.
		assertEquals("New Best Record No.5", shadowOf(a.bestAlerDialog).getTitle().toString());
		Thread.sleep(1300);
		idle();
		// Solving stops the timer: it still reads 450 a second later.
		assertEquals(450, a.mc.nowCounter);

		a.bestRecordName.setText("Jo's");
		a.btnBestRecord.performClick();
		assertFalse(a.bestAlerDialog.isShowing());
		assertTrue(shownHtml(a).contains(a.getString(R.string.app_gameover)));
		Cursor c = a.myToDoDB.querySQL("select * from table_chinesechesspuzzle order by score asc");
		// The table still holds ten rows: Jo's is fifth with 450, and the slowest kept is 900, so
		// 1000 was dropped.
		assertEquals(10, c.getCount());
		c.moveToPosition(4);
		assertEquals("Jo's", c.getString(c.getColumnIndex("name")));
		assertEquals(450, c.getInt(c.getColumnIndex("score")));
		c.moveToLast();
		assertEquals(900, c.getInt(c.getColumnIndex("score")));

		a.myDialog.hide();
		swipe(a, 200, at[1] + 20, 20, at[1] + 20);
		assertFalse(a.bestAlerDialog.isShowing());
		// 901 s is slower than every kept record, the slowest being 900, so gameover shows only
		// the game-over text.
		a.mc.nowCounter = 901;
		a.gameover();
		assertFalse(a.bestAlerDialog.isShowing());
		assertTrue(shownHtml(a).contains(a.getString(R.string.app_gameover)));

		// Seconds are formatted as s under a minute, m:ss under an hour and h:mm:ss after that: 75
		// gives 1:15 and 3600 gives 1:00:00.
		assertEquals("5", a.getScoreTime(5));
		assertEquals("1:15", a.getScoreTime(75));
		assertEquals("10:00", a.getScoreTime(600));
		assertEquals("11:00", a.getScoreTime(660));
		assertEquals("59:59", a.getScoreTime(3599));
		assertEquals("1:00:00", a.getScoreTime(3600));
		assertEquals("10:00:00", a.getScoreTime(36000));
	}

	@Test
	public void topTenListsSavedTimesFastestFirst() {
		ChineseChessPuzzle a = start();
		// Menu item 4 is Top 10; with no saved records it shows No Data.
		shadowOf(a).clickMenuItem(4);
		assertTrue(shownHtml(a).contains("No Data"));

		a.bestRecordName.setText("Bo");
		a.mc.nowCounter = 660;
		// btnBestRecord saves the typed name with mc.nowCounter as the score, here 660 and then
		// 75.
		a.btnBestRecord.performClick();
		a.bestRecordName.setText("Al");
		a.mc.nowCounter = 75;
		a.btnBestRecord.performClick();

		// A second activity reads the same database file, so the records outlive the first; 75 s
		// is listed first as 1:15, then 660 s as 11:00.
		ChineseChessPuzzle again = start();
		shadowOf(again).clickMenuItem(4);
		String html = shownHtml(again);
		assertTrue(html, html.contains("No.1</td><td align=center>1:15</td><td align=center>Al<"));
		assertTrue(html, html.contains("No.2</td><td align=center>11:00</td><td align=center>Bo<"));
		assertFalse(html.contains("No Data"));
	}

	@Test
	public void aboutAndHelpShowTheirTexts() {
		ChineseChessPuzzle a = start();
		// Items 0 and 1 are About and Help; only the text before the first newline is looked for
		// in the HTML.
		shadowOf(a).clickMenuItem(0);
		assertTrue(shownHtml(a).contains(a.getString(R.string.aboutstring2).split("\n")[0]));
		a.btn3.performClick();
		assertFalse(a.myDialog.isShowing());

		shadowOf(a).clickMenuItem(1);
		assertTrue(shownHtml(a).contains(a.getString(R.string.helpstring).split("\n")[0]));
	}

	@Test
	public void resetStartsNewRunningGameOrCancels() throws Exception {
		ChineseChessPuzzle a = start();
		a.btn1.performClick();
		myCounter before = a.mc;
		shadowOf(a).clickMenuItem(2);
		// btn4 declines the reset: the dialog closes and the same myCounter stays.
		a.btn4.performClick();
		assertFalse(a.myDialog.isShowing());
		assertEquals(before, a.mc);

		before.nowCounter = 42;
		shadowOf(a).clickMenuItem(2);
		// btn3 confirms: the counter returns to 0, play runs unpaused with the gap back at (3,3),
		// and the timer ticks within 1.5 s.
		a.btn3.performClick();
		assertEquals(0, a.mc.nowCounter);
		assertEquals(0, shownCounter(a));
		assertFalse(a.gamepause);
		assertFalse(a.settingsDialog.isShowing());
		assertEquals(99, a.intMAPtmp[3][3]);
		Thread.sleep(1500);
		idle();
		assertTrue(shownCounter(a) >= 1);
	}

	@Test
	public void exitAsksThenFinishes() {
		ChineseChessPuzzle a = start();
		// Back asks for confirmation through the shared dialog; btn4 declines and the activity
		// stays, btn3 confirms and finishes it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shownHtml(a).contains(a.getString(R.string.app_exit)));
		a.btn4.performClick();
		assertFalse(a.myDialog.isShowing());
		assertFalse(a.isFinishing());

		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.btn3.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void menuButtonOpensOptionsMenu() {
		ChineseChessPuzzle a = start();
		// The on-screen menu button opens the options menu; its five titles, in order, match the
		// item indices 0 to 4 used above.
		a.mImgBtnMenu.performClick();
		idle();
		List<String> titles = new ArrayList<String>();
		for (View w : windows(a))
			collectMenuTitles(w, titles);
		assertEquals(Arrays.asList("About", "Help", "Reset", "Top 10", "Exit"), titles);
	}

	private static void collectMenuTitles(View v, List<String> titles) {
		// Walks the view tree depth first and collects only visible title TextViews.
		if (v instanceof TextView && v.getId() == android.R.id.title && v.isShown())
			titles.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectMenuTitles(((ViewGroup) v).getChildAt(i), titles);
	}
}
