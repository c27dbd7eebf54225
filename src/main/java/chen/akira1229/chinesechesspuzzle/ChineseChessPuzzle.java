/*
 * Runs a 4×4 sliding-tile puzzle in one Android activity: `resetGame` builds the top bar, a
 * one-second counter thread and the board, `initMAP` shuffles the tiles, and each fling on the
 * screen slides one tile into the gap. The board lives in `intMAP` (solved layout) and `intMAPtmp`
 * (current layout), with `nullXY` tracking the gap. `ivMAP` mirrors the current layout as image
 * views. The counter thread only posts messages; `myMessageHandler` applies them on the UI thread,
 * and the elapsed seconds are the score. When `checkOK` finds the board solved, `gameover` ranks
 * the time against a SQLite table of best times, may ask for a name, then offers reset or exit.
 * Every button routes through `buttonClick` by its string tag.
 */
package chen.akira1229.chinesechesspuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adlocus.PushAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;


/**
 * Views and dialogs are rebuilt by `resetGame` on every restart, so most fields below are replaced
 * rather than updated in place.
 */
public class ChineseChessPuzzle extends Activity {
	private GestureDetector detector;
	private myGestureListener gListener;
	private OnScreenHint mOnScreenHint;
	private OnScreenHint mOnScreenHint2;
	private OnScreenHint mOnScreenHint3;
	public TextView mTextViewPoints;
	/**
	 * Picks which about text `callMyMenu(0)` shows.
	 */
	public boolean isfree = true;
	public Button mButtonMenu;
	public Button mButtonChangeChess;
	/**
	 * Scratch holder for the tag about to be set on a view; each tag value is one action in
	 * `buttonClick`.
	 */
	public String buttonTag = "";
	public ImageButton mImgBtnMenu;
	public ImageButton mImgBtnPause;
	/**
	 * When true, flings are ignored, the counter thread waits, and pending ticks are dropped.
	 */
	public boolean gamepause = false;
	/**
	 * True only until the first `resetGame` has run, so only the first board starts paused with
	 * the settings dialog open.
	 */
	public boolean firstload = true;
	/**
	 * Set by `checkOK` when solved; it ends the counter thread's loop and blocks further flings.
	 */
	boolean isOK = false;
	public AbsoluteLayout mAbsoluteLayout;
	public AbsoluteLayout.LayoutParams mAbsoluteLayoutParams;
	/**
	 * Top offset of the bar; `resetGame` ends up setting it to 0, so the bar starts at the top
	 * edge.
	 */
	public int adHeight = 50;
	/**
	 * Bar height, recomputed in `resetGame` as screen width / 8; board tiles start just below it.
	 */
	public int menuHeight = 50;
	public ToDoDB myToDoDB;
	public Cursor myCursor;
	/**
	 * Zero-based rank of the finished time, equal to the number of stored scores strictly lower.
	 */
	public int bestNo = 0;
	public myCounter mc;
	public Dialog settingsDialog;
	public Dialog myDialog;
	public LayoutInflater inflater;
	public View newRecord_view;
	public AlertDialog bestAlerDialog;
	public EditText bestRecordName;
	public Button btnBestRecord;
	public Button btn1, btn2, btn3, btn4;
	public WebView wv1;
	public ImageView ivLogo;
	public ImageView iv1;
	/**
	 * Tile image set in use: 1 selects `img1`, any other value `img2`.
	 */
	public int nowChess = 1;
	public int screenWidth = 480;
	public int screenHeight = 800;

	/**
	 * Counts successful slides; it is separate from the time-based score.
	 */
	public int finalpoints = 0;
	public int sizeFixX = 4;
	public int sizeFixY = 4;
	/**
	 * Side of one square tile in pixels, screen width / 4.
	 */
	public int sizeFixWH = 80;
	/**
	 * Solved layout; values index `img1`/`img2`, and identical values mean interchangeable tiles.
	 */
	public int[][] intMAP;
	/**
	 * Current layout; 99 marks the gap and must never be used as an image index.
	 */
	public int[][] intMAPtmp;
	/**
	 * Gap position as {x, y}; it must agree with the 99 in `intMAPtmp` at all times.
	 */
	public int[] nullXY = { 3, 3 };
	public ImageView[][] ivMAP;
	/**
	 * Seven images per set, so tile values must stay within 0..6.
	 */
	public int[] img1 = { R.drawable.chess11, R.drawable.chess12,
			R.drawable.chess13, R.drawable.chess14, R.drawable.chess15,
			R.drawable.chess16, R.drawable.chess17 };
	public int[] img2 = { R.drawable.chess21, R.drawable.chess22,
			R.drawable.chess23, R.drawable.chess24, R.drawable.chess25,
			R.drawable.chess26, R.drawable.chess27 };
	/**
	 * `what` codes for counter-thread messages: a tick, or the thread's final stop notice.
	 */
	protected static final int GUI_THREADING_NOTIFIER = 0x109;
	protected static final int GUI_STOP_NOTIFIER = 0x108;
	/**
	 * Holds the counter thread so `resetGame` and exit can stop it with one interrupt.
	 */
	public ThreadGroup threadGroup1 = new ThreadGroup("tg");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// `resetGame` is called last because it needs the layout set here and reads `firstload`.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		PushAd.enablePush(this, "YOUR_PUSHAD_APP_ID");



		isfree = true;

		// Gives access to the best-times table used by the top-10 view and by `gameover`.
		myToDoDB = new ToDoDB(this);


		mOnScreenHint3 = OnScreenHint.makeText(this, R.string.app_gameover);

		mOnScreenHint2 = OnScreenHint.makeText(this, R.string.app_pause);
		mOnScreenHint = OnScreenHint.makeText(this, "");

		// Touches reach this listener through `onTouchEvent`; only flings act.
		gListener = new myGestureListener();
		detector = new GestureDetector(this, gListener);
		firstload = true;
		// `resetGame` creates `myDialog`, which `callMyMenu` and `onKeyDown` cancel first, so
		// neither may run before this.
		resetGame();

	}

	/**
	 * Hands the touch to the gesture detector, falling back to the default handling when the
	 * detector does not consume it.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (this.detector.onTouchEvent(event))
			return this.detector.onTouchEvent(event);
		else
			return super.onTouchEvent(event);
	}

	/**
	 * Item ids 0–4 are the same numbers `callMyMenu` switches on; order values put exit (order 4)
	 * after top 10 (order 3).
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(
				Menu.NONE,
				0,
				0,
				R.string.app_about);
		menu.add(Menu.NONE,
				1,
				1,
				R.string.app_help);
		menu.add(Menu.NONE,
				2,
				2,
				R.string.app_reset);
		menu.add(Menu.NONE,
				3,
				4,
				R.string.app_exit);
		menu.add(
				Menu.NONE,
				4,
				3,
				R.string.app_top10);
		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * Each menu id is passed unchanged to `callMyMenu`, and the selection is always reported
	 * handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 0:
			callMyMenu(0);
			break;
		case 1:
			callMyMenu(1);
			break;
		case 2:
			callMyMenu(2);
			break;
		case 3:
			callMyMenu(3);
			break;
		case 4:
			callMyMenu(4);
			break;
		}

		return true;
	}

	/**
	 * Builds a new `myDialog` with both buttons tagged "5" (close); callers retag `btn3` for
	 * actions that need confirming.
	 */
	public void initDialog() {
		myDialog = new Dialog(ChineseChessPuzzle.this);
		myDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(getLayoutInflater().inflate(R.layout.mydialog,
				null));
		btn3 = (Button) myDialog.findViewById(R.id.btn3);
		btn4 = (Button) myDialog.findViewById(R.id.btn4);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				screenWidth / 3, menuHeight);
		btn3.setLayoutParams(params);
		btn4.setLayoutParams(params);
		buttonTag = "5";
		btn3.setTag(buttonTag);
		btn3.setOnClickListener(buttonClick);
		btn3.setText(R.string.app_ok);
		btn4.setTag(buttonTag);
		btn4.setOnClickListener(buttonClick);
		btn4.setText(R.string.app_cancel);
		wv1 = (WebView) myDialog.findViewById(R.id.wv1);
		wv1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Returning true keeps link clicks inside the help and about HTML from loading anything.
		wv1.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});

	}


	/**
	 * Rebuilds the shared dialog for the chosen screen; cancelling first means only one such
	 * dialog is ever on screen.
	 */
	public void callMyMenu(int id) {
		myDialog.cancel();
		initDialog();
		if (id == 0) {
			int i = 0;
			// The about text is chosen by `isfree`, and its newlines become `<br/>` for the
			// WebView.
			if (isfree == true)
				i = R.string.aboutstring2;
			else
				i = R.string.aboutstring1;

			btn3.setTag("5");
			btn3.setText(R.string.app_ok);
			btn4.setVisibility(View.GONE);

			String tmpHtml = "<html><head><meta charset=\"utf-8\" /></head><body style=\"color:#fff;background-color:#000;\">";
			tmpHtml += getString(R.string.app_about) + "<hr/>";
			tmpHtml += (getString(i).replace("\n", "<br/>")) + "</body></html>";
			wv1.loadDataWithBaseURL(null, tmpHtml, "text/html", "utf-8", null);
			myDialog.show();

		} else if (id == 1) {


			btn3.setTag("5");
			btn3.setText(R.string.app_ok);
			btn4.setVisibility(View.GONE);

			String tmpHtml = "<html><head><meta charset=\"utf-8\" /></head><body style=\"color:#fff;background-color:#000;\">";
			tmpHtml += getString(R.string.app_help) + "<hr/>";
			tmpHtml += (getString(R.string.helpstring).replace("\n", "<br/>"))
					+ "</body></html>";

			wv1.loadDataWithBaseURL(null, tmpHtml, "text/html", "utf-8", null);

			myDialog.show();
		} else if (id == 2) {

			// Reset confirmation: OK carries tag "6", which restarts the game; Cancel closes the
			// dialog.
			btn3.setTag("6");
			btn3.setText(R.string.app_ok);
			btn4.setTag("5");
			btn4.setText(R.string.app_cancel);
			btn4.setVisibility(View.VISIBLE);

			String tmpHtml = "<html><head><meta charset=\"utf-8\" /></head><body style=\"color:#fff;background-color:#000;\">";
			tmpHtml += getString(R.string.app_reset) + "<hr/>";
			tmpHtml += "</body></html>";
			wv1.loadDataWithBaseURL(null, tmpHtml, "text/html", "utf-8", null);

			myDialog.show();
		} else if (id == 3) {
			// Exit confirmation: OK carries tag "7", which finishes the activity.
			btn3.setTag("7");
			btn3.setText(R.string.app_ok);
			btn4.setTag("5");
			btn4.setText(R.string.app_cancel);
			btn4.setVisibility(View.VISIBLE);

			String tmpHtml = "<html><head><meta charset=\"utf-8\" /></head><body style=\"color:#fff;background-color:#000;\">";
			tmpHtml += getString(R.string.app_exit) + "<hr/>";
			tmpHtml += "</body></html>";
			wv1.loadDataWithBaseURL(null, tmpHtml, "text/html", "utf-8", null);

			myDialog.show();
		} else if (id == 4) {

			// Ascending order puts the fastest time first, matching the rank numbers printed in
			// each row.
			String tmpSql = "select * from table_chinesechesspuzzle order by score asc";
			myCursor = myToDoDB.querySQL(tmpSql);
			String tmpHtml = "<table border=1 "
					+
					" width=100%>";
			tmpHtml += "<tr><td colspan=3 align=center>"
					+ getString(R.string.app_top10) + "</td></tr>";
			tmpHtml += "<tr><td></td><td align=center>Time</td><td align=center>Name</td></tr>";
			if (myCursor.getCount() != 0) {

				String tmpStr = "";
				// First pass finds the widest formatted time so the text rows can be right-aligned
				// with leading spaces; for example, "59" next to "1:02:05" gets five spaces.
				int maxScoreLength = 0;
				for (int r1 = 0; r1 < myCursor.getCount(); r1++) {
					myCursor.moveToPosition(r1);
					if (getScoreTime(myCursor.getInt(myCursor
							.getColumnIndex("score"))).length() > maxScoreLength)
						maxScoreLength = getScoreTime(
								myCursor.getInt(myCursor
										.getColumnIndex("score"))).length();

				}
				for (int r = 0; r < myCursor.getCount(); r++) {
					// Rows past the tenth are skipped, since the table can hold extra rows after
					// ties at tenth place.
					if (r <= 9) {
						myCursor.moveToPosition(r);
						if (r < 9)
							tmpStr += "  " + Integer.toString(r + 1) + ". ";
						else
							tmpStr += Integer.toString(r + 1) + ". ";

						int tmpSpace = maxScoreLength
								- getScoreTime(
										myCursor.getInt(myCursor
												.getColumnIndex("score")))
										.length();
						for (int s = 0; s < tmpSpace; s++) {
							tmpStr += " ";
						}

						if (r == 0) {
							tmpStr = (tmpStr.replace("1.", "  "))
									+ "Time ................ Name\n" + tmpStr;
						}
						tmpStr += getScoreTime(myCursor.getInt(myCursor
								.getColumnIndex("score")));
						tmpStr += " ................ "
								+ myCursor.getString(myCursor
										.getColumnIndex("name")) + "\n";
						tmpHtml += "<tr><td align=center>No."
								+ Integer.toString(r + 1)
								+ "</td><td align=center>";
						tmpHtml += getScoreTime(myCursor.getInt(myCursor
								.getColumnIndex("score")));
						tmpHtml += "</td><td align=center>"
								+ myCursor.getString(myCursor
										.getColumnIndex("name"))
								+ "</td></tr>";

					}
				}

			} else {
				getResources().getString(R.string.notop10string).toString();
				tmpHtml += "<tr><td align=center colspan=3>No Data</td></tr>";
			}
			// The cursor is closed here because it is reassigned on the next query.
			myCursor.close();

			tmpHtml += "</table>";

			tmpHtml = "<html><head><meta charset=\"utf-8\" /></head><body style=\"color:#fff;background-color:#000;\">"
					+ getString(R.string.app_top10)
					+ "<hr/>"
					+ tmpHtml
					+ "</body></html>";

			btn3.setTag("5");
			btn3.setText(R.string.app_ok);
			btn4.setVisibility(View.GONE);

			tmpHtml += "</table>";

			tmpHtml = "<html><head><meta charset=\"utf-8\" /></head><body style=\"color:#fff;background-color:#000;\">"
					+ tmpHtml + "</body></html>";

			wv1.loadDataWithBaseURL(null, tmpHtml, "text/html", "utf-8", null);
			myDialog.show();

		}
	}

	/**
	 * Formats seconds as h:mm:ss without leading zeros on the highest unit. Each step adds the
	 * next digit only when the value is large enough for it. For example, 75 → "5" → "15" →
	 * "1:15", and 3725 → "05" → "2:05" → "02:05" → "1:02:05".
	 */
	public String getScoreTime(int accScore) {
		String tmpStr = Integer.toString(accScore % 10);
		if (accScore >= 10) {
			tmpStr = Integer.toString((accScore / 10) % 6) + tmpStr;
		}
		if ((accScore / 60) > 0)
			tmpStr = Integer.toString((accScore / 60) % 10) + ":" + tmpStr;
		if ((accScore / 600) > 0)
			tmpStr = Integer.toString(((accScore / 60) / 10) % 6) + tmpStr;
		if ((accScore / 3600) > 0)
			tmpStr = Integer.toString(((accScore / 60) / 60) % 10) + ":"
					+ tmpStr;
		if ((accScore / 36000) > 0)
			tmpStr = Integer.toString(((accScore / 60) / 60 / 10) % 6)
					+ tmpStr;
		return tmpStr;
	}

	/**
	 * The Back key opens the exit confirmation; true is returned for every key, so none falls
	 * through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			myDialog.cancel();
			initDialog();


			btn3.setTag("7");
			btn3.setText(R.string.app_ok);
			btn4.setTag("5");
			btn4.setText(R.string.app_cancel);
			btn4.setVisibility(View.VISIBLE);

			String tmpHtml = "<html><head><meta charset=\"utf-8\" /></head><body style=\"color:#fff;background-color:#000;\">";
			tmpHtml += getString(R.string.app_exit) + "<hr/>";
			tmpHtml += "</body></html>";
			wv1.loadDataWithBaseURL(null, tmpHtml, "text/html", "utf-8", null);

			myDialog.show();

		}

		return true;
	}


	/**
	 * Tags are compared with `==`, which matches because every tag is set from a string literal
	 * with the same text, and equal literals share one instance; any new tag must be set the same
	 * way.
	 */
	View.OnClickListener buttonClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getTag() == "0") {
				ChineseChessPuzzle.this.openOptionsMenu();
			} else if (v.getTag() == "1") {

				// Switches the image set, then repaints every cell from `intMAPtmp` so the board
				// keeps its positions; the gap cell is cleared.
				if (nowChess == 1) {
					nowChess = 2;
					iv1.setBackgroundResource(R.drawable.pic2);
				} else {
					nowChess = 1;
					iv1.setBackgroundResource(R.drawable.pic1);
				}

				for (int x = 0; x < sizeFixX; x++) {
					for (int y = 0; y < sizeFixY; y++) {
						if (intMAPtmp[x][y] == 99) {
							ivMAP[x][y].setBackgroundResource(0);
						} else {
							if (nowChess == 1)
								ivMAP[x][y]
										.setBackgroundResource(img1[intMAPtmp[x][y]]);
							else
								ivMAP[x][y]
										.setBackgroundResource(img2[intMAPtmp[x][y]]);
						}
					}
				}

			} else if (v.getTag() == "2") {
				// OK in the settings dialog closes it and resumes the game.
				settingsDialog.hide();
				mOnScreenHint2.cancel();
				gamepause = false;
				mImgBtnPause.setBackgroundResource(R.drawable.pause);

			} else if (v.getTag() == "3") {
				// Tapping the logo reopens the settings dialog and pauses.
				settingsDialog.show();
				mOnScreenHint2.show();
				gamepause = true;
				mImgBtnPause.setBackgroundResource(R.drawable.play);
			} else if (v.getTag() == "4") {

				// The pause button shows the pause hint while paused and hides it when resumed.
				if (gamepause == true) {
					mOnScreenHint2.cancel();

				} else {
					mOnScreenHint2.show();

				}


				gamepause = !gamepause;
				if (gamepause == true)
					mImgBtnPause.setBackgroundResource(R.drawable.play);

				else
					mImgBtnPause.setBackgroundResource(R.drawable.pause);
			} else if (v.getTag() == "5") {

				myDialog.hide();
			} else if (v.getTag() == "6") {
				// Restart: stops the counter thread, swaps in a fresh layout so `resetGame` adds
				// its views to an empty container, and drops the old dialogs because `resetGame`
				// builds new ones.
				myDialog.hide();
				threadGroup1.interrupt();
				setContentView(R.layout.main);
				settingsDialog.cancel();
				myDialog.cancel();
				resetGame();
			} else if (v.getTag() == "7") {
				// Exit: closes the dialogs and stops the counter before finishing the activity.
				myDialog.hide();
				settingsDialog.cancel();
				myDialog.cancel();
				threadGroup1.interrupt();
				finish();
			}
		}
	};


	/**
	 * Created on the UI thread, so messages posted by the counter thread are handled there and may
	 * touch views.
	 */
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {

			// arg1 == 1 marks one elapsed second, counted only while the game runs: a tick already on
			// its way when the game is paused or solved is dropped. The counter value doubles as the
			// score.
			if (msg.arg1 == 1 && gamepause == false && isOK == false) {
				mc.nowCounter++;
				mc.setCounter(mc.nowCounter);
			}

			// The stop notice carries the counter thread itself, which is interrupted here.
			if (msg.what == GUI_STOP_NOTIFIER) {
				((Thread) msg.obj).interrupt();

			} else {
				super.handleMessage(msg);
			}

		}
	};

	/**
	 * Counts stored times strictly lower than this one. For example, three faster times give
	 * `bestNo` 3 and rank No.4. Equal times are not counted, so a tie ranks ahead of the stored
	 * entry.
	 */
	public void gameover() {
		String tmpSql = "select * from table_chinesechesspuzzle where score < "
				+ Integer.toString(mc.nowCounter) + " order by score asc";
		myCursor = myToDoDB.querySQL(tmpSql);
		bestNo = myCursor.getCount();
		myCursor.close();

		if (bestNo < 10) {
			inputBestRecord();
		} else
			gameover2();

	}

	/**
	 * `newRecord_view` and `bestAlerDialog` are built in `resetGame`; saving a name from this
	 * dialog leads on to `gameover2`.
	 */
	public void inputBestRecord() {

		bestAlerDialog.setTitle(getResources().getText(R.string.bestrecordtile)
				.toString() + " No." + Integer.toString(bestNo + 1));
		bestAlerDialog.setView(newRecord_view);
		bestAlerDialog.show();
	}

	/**
	 * Final dialog after a solve: Reset carries tag "6", Exit carries tag "7".
	 */
	public void gameover2() {

		myDialog.cancel();
		initDialog();

		btn3.setTag("6");
		btn3.setText(R.string.app_reset);
		btn4.setTag("7");
		btn4.setText(R.string.app_exit);
		btn4.setVisibility(View.VISIBLE);

		String tmpHtml = "<html><head><meta charset=\"utf-8\" /></head><body style=\"color:#fff;background-color:#000;\">";
		tmpHtml += getString(R.string.app_gameover) + "<hr/>";
		tmpHtml += "</body></html>";

		wv1.loadDataWithBaseURL(null, tmpHtml, "text/html", "utf-8", null);
		myDialog.show();

	}

	/**
	 * Must run after `setContentView(R.layout.main)`, because all views are added to that layout's
	 * `AbsoluteLayout`.
	 */
	public void resetGame() {

		isOK = false;
		// Interrupting the group wakes the previous counter thread from `sleep`; the exception
		// ends its `run`.
		threadGroup1.interrupt();

		mAbsoluteLayout = (AbsoluteLayout) findViewById(R.id.widget0);

		finalpoints = 0;



		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		sizeFixX = 4;
		sizeFixY = 4;
		// Four tiles span the full width; for example, 480 px gives 120 px tiles.
		sizeFixWH = screenWidth / sizeFixX;

		adHeight = 50;
		menuHeight = 50;

		AdView mad1 = (AdView) findViewById(R.id.adView2);


		AdRequest adRequest = new AdRequest.Builder().build();
		mad1.loadAd(adRequest);
		mad1.setVisibility(View.VISIBLE);
		// Every branch ends by overwriting the ad-based value with width / 8, so `menuHeight` is
		// 60 on a 480 px screen whatever the branch.
		if (screenWidth < 700) {
			adHeight = 50;
			if (screenWidth < 400) {
				menuHeight = (int) (Math.ceil((screenWidth / 320.0)
						* adHeight));

				menuHeight = (screenWidth / 2) / 4;
			}

			else {
				menuHeight = (int) (Math.ceil((screenWidth / 468.0)
						* adHeight));
				menuHeight = (screenWidth / 2) / 4;
			}
		} else {
			adHeight = 60;
			menuHeight = (int) (Math.ceil((screenWidth / 468.0)
					* adHeight));
			menuHeight = (screenWidth / 2) / 4;
		}

		adHeight = 0;

		ImageView tmpLogo = new ImageView(this);
		tmpLogo.setBackgroundResource(R.drawable.icon);

		// Bar layout on a 480 px screen: logo 50×50 at (5,5), menu button 120×50 at (60,5), pause
		// button 50×50 at (185,5).
		mAbsoluteLayoutParams = new AbsoluteLayout.LayoutParams(
				menuHeight - 10, menuHeight - 10,
				5, adHeight + 5);

		// Inserting at index 0 places each new view behind those already added.
		mAbsoluteLayout.addView(tmpLogo, 0, mAbsoluteLayoutParams);
		buttonTag = "3";
		tmpLogo.setTag(buttonTag);
		tmpLogo.setOnClickListener(buttonClick);

		buttonTag = "0";
		mImgBtnMenu = new ImageButton(this);
		mImgBtnMenu.setBackgroundResource(R.drawable.btnmenu);
		mImgBtnMenu.setTag(buttonTag);
		mImgBtnMenu.setOnClickListener(buttonClick);

		mAbsoluteLayoutParams = new AbsoluteLayout.LayoutParams(
				(menuHeight * 2), menuHeight - 10,
				(menuHeight - 10) + 5 + 5, adHeight + 5);

		mAbsoluteLayout.addView(mImgBtnMenu, 0, mAbsoluteLayoutParams);

		// Later resets start running; the first load starts paused while the settings dialog is
		// open.
		gamepause = true;
		buttonTag = "4";
		mImgBtnPause = new ImageButton(this);
		mImgBtnPause.setBackgroundResource(R.drawable.play);
		if (firstload == true) {
			gamepause = true;
			mImgBtnPause.setBackgroundResource(R.drawable.play);
		} else {
			gamepause = false;
			mImgBtnPause.setBackgroundResource(R.drawable.pause);
		}
		mImgBtnPause.setTag(buttonTag);
		mImgBtnPause.setOnClickListener(buttonClick);

		mAbsoluteLayoutParams = new AbsoluteLayout.LayoutParams(
				menuHeight - 10, menuHeight - 10,
				(menuHeight - 10) + 5 + 5 + (menuHeight * 2) + 5, adHeight + 5);


		mAbsoluteLayout.addView(mImgBtnPause, 0, mAbsoluteLayoutParams);


		// The counter's size and position fields must be set before `initCount` adds its views.
		mc = new myCounter(ChineseChessPuzzle.this);
		mc.alignLeft = false;
		mc.ivWidght = sizeFixWH / 4;
		mc.ivHeight = sizeFixWH / 4;
		// Centres the counter digits vertically in the bar; with a 60 px bar and 120 px tiles, (60
		// − 30) / 2 = 15.
		mc.ivY = adHeight + ((menuHeight - (sizeFixWH / 4)) / 2);
		mc.screenWeight = screenWidth;
		mc.initCount(mAbsoluteLayout);
		mc.setCounter(0);
		// Ticks the counter once per second while the game runs and is not paused
		Thread counter = new Thread(threadGroup1, new Runnable() {
			// Loops until solved, posting one tick per second of unpaused time, then posts a stop
			// notice carrying itself.
			public void run() {
				try {
					while (isOK == false) {
						// Polls every 200 ms while paused, so resuming starts the next full second
						// within about 0.2 s.
						while (gamepause == true)
							Thread.sleep(200);
						Thread.sleep(1000);
						Message m = new Message();
						m.what = GUI_THREADING_NOTIFIER;
						m.arg1 = 1;
						ChineseChessPuzzle.this.myMessageHandler
								.sendMessage(m);
					}
					Message m = new Message();
					m.what = GUI_STOP_NOTIFIER;
					m.obj = Thread.currentThread();
					ChineseChessPuzzle.this.myMessageHandler
							.sendMessage(m);

				} catch (Exception e) {

				}
			}
		});
		counter.start();

		// Arrays are sized from `sizeFixX`/`sizeFixY`, but `initMAP` fills fixed 4×4 positions.
		ivMAP = new ImageView[sizeFixX][sizeFixY];
		intMAP = new int[sizeFixX][sizeFixY];
		intMAPtmp = new int[sizeFixX][sizeFixY];
		// The shuffle starts from the gap at the bottom-right corner, where `initMAP` puts the 99.
		nullXY[0] = sizeFixX - 1;
		nullXY[1] = sizeFixY - 1;
		initMAP();


		// Settings dialog: a preview of the current image set, OK (tag "2") to start or resume,
		// and a switch-set button (tag "1").
		settingsDialog = new Dialog(ChineseChessPuzzle.this);
		settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		settingsDialog.setContentView(getLayoutInflater().inflate(
				R.layout.image_layout, null));
		btn1 = (Button) settingsDialog.findViewById(R.id.btn1);
		btn2 = (Button) settingsDialog.findViewById(R.id.btn2);
		iv1 = (ImageView) settingsDialog.findViewById(R.id.iv1);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				screenWidth * 2 / 3, screenHeight / 2);
		iv1.setLayoutParams(params);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				screenWidth / 3, menuHeight);
		btn1.setLayoutParams(params1);
		btn2.setLayoutParams(params1);
		btn1.setText(R.string.app_ok);
		btn2.setText(R.string.app_changecolor);

		if (nowChess == 1)
			iv1.setBackgroundResource(R.drawable.pic1);
		else
			iv1.setBackgroundResource(R.drawable.pic2);

		buttonTag = "2";
		btn1.setTag(buttonTag);
		btn1.setOnClickListener(buttonClick);

		buttonTag = "1";
		btn2.setTag(buttonTag);
		btn2.setOnClickListener(buttonClick);

		// Shown only on the first board; `firstload` is cleared so restarts skip it.
		if (firstload == true) {
			settingsDialog.show();
			firstload = false;
		}

		// Built here so that `callMyMenu` and `onKeyDown` have a dialog to cancel before their
		// first `initDialog`.
		myDialog = new Dialog(ChineseChessPuzzle.this);
		myDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(getLayoutInflater().inflate(R.layout.mydialog,
				null));
		inflater = LayoutInflater.from(ChineseChessPuzzle.this);
		newRecord_view = inflater.inflate(R.layout.bestrecord, null);
		bestRecordName = (EditText) newRecord_view
				.findViewById(R.id.bestrecodename);
		btnBestRecord = (Button) newRecord_view.findViewById(R.id.btnnewrecord);
		btnBestRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Doubling single quotes keeps a name like O'Neil inside the SQL string literal.
				String tmpSql = "INSERT INTO table_chinesechesspuzzle(name, score)  VALUES('"
						+ bestRecordName.getText().toString().replace("'", "''")
						+ "', "
						+ mc.nowCounter + ")";
				myToDoDB.execSQL(tmpSql);

				tmpSql = "select * from table_chinesechesspuzzle order by score asc";
				myCursor = myToDoDB.querySQL(tmpSql);

				// With more than ten rows, the tenth-fastest time becomes the cutoff and slower
				// rows are deleted. Rows tied with the tenth are kept, so the table can hold more
				// than ten.
				if (myCursor.getCount() > 10) {
					myCursor.moveToPosition(10 - 1);
					int recordTen = myCursor.getInt(myCursor
							.getColumnIndex("score"));
					tmpSql = "delete from table_chinesechesspuzzle where score > "
							+ Integer.toString(recordTen);
					myToDoDB.execSQL(tmpSql);
				}
				myCursor.close();

				bestAlerDialog.hide();
				gameover2();
			}
		});

		// Created after the listener above is attached; the listener only reads `bestAlerDialog`
		// when clicked, so this order works.
		bestAlerDialog = new AlertDialog.Builder(ChineseChessPuzzle.this)
				.create();
	}

	/**
	 * Compares every tile with the solved layout, skipping the gap, and calls `gameover` once all
	 * match.
	 */
	public void checkOK() {
		boolean isOK2 = true;
		loop1: for (int x = 0; x < sizeFixX; x++) {
			for (int y = 0; y < sizeFixY; y++) {
				// Value 6 fills five solved cells but only four tiles carry it, so the gap can
				// rest on any of those five cells and the board still counts as solved.
				if (intMAPtmp[x][y] != 99) {
					if (intMAP[x][y] == intMAPtmp[x][y]) {

					} else {
						isOK2 = false;
						break loop1;
					}
				}
			}
		}

		if (isOK2)
			isOK = true;
		else
			isOK = false;
		if (isOK) {
			gameover();

		}
	}

	/**
	 * Fills both layouts, shuffles the current one by legal gap moves only (so it stays solvable),
	 * then creates one image view per cell.
	 */
	public void initMAP() {
		intMAP[0][0] = 0;
		intMAP[1][0] = 1;
		intMAP[2][0] = 1;
		intMAP[3][0] = 2;
		intMAP[0][1] = 2;
		intMAP[1][1] = 3;
		intMAP[2][1] = 3;
		intMAP[3][1] = 4;
		intMAP[0][2] = 4;
		intMAP[1][2] = 5;
		intMAP[2][2] = 5;
		intMAP[3][2] = 6;
		intMAP[0][3] = 6;
		intMAP[1][3] = 6;
		intMAP[2][3] = 6;
		intMAP[3][3] = 6;

		// Same as the solved layout except that the bottom-right cell is the gap.
		intMAPtmp[0][0] = 0;
		intMAPtmp[1][0] = 1;
		intMAPtmp[2][0] = 1;
		intMAPtmp[3][0] = 2;
		intMAPtmp[0][1] = 2;
		intMAPtmp[1][1] = 3;
		intMAPtmp[2][1] = 3;
		intMAPtmp[3][1] = 4;
		intMAPtmp[0][2] = 4;
		intMAPtmp[1][2] = 5;
		intMAPtmp[2][2] = 5;
		intMAPtmp[3][2] = 6;
		intMAPtmp[0][3] = 6;
		intMAPtmp[1][3] = 6;
		intMAPtmp[2][3] = 6;
		intMAPtmp[3][3] = 99;

		// Shuffle by moving the empty cell at random; only successful moves count
		int i = 0;
		// Only moves that stay on the board count, so exactly 9999 moves are made.
		while (i < 9999) {
			// Since 88 is divisible by 4, each of the four directions comes up 22 times in 0..87,
			// making them equally likely.
			int tmpDict = (int) (Math.random() * 88) % 4;
			// Direction 0 moves the gap down (y + 1), 1 up, 2 right (x + 1), 3 left; the tile
			// there takes the gap's old cell.
			if (tmpDict == 0) {
				if (nullXY[1] < (sizeFixY - 1)) {
					int tmpValue = intMAPtmp[nullXY[0]][nullXY[1] + 1];
					intMAPtmp[nullXY[0]][nullXY[1]] = tmpValue;
					intMAPtmp[nullXY[0]][nullXY[1] + 1] = 99;
					nullXY[1] = nullXY[1] + 1;
					i++;
				} else
					continue;
			} else if (tmpDict == 1) {
				if (nullXY[1] > 0) {
					int tmpValue = intMAPtmp[nullXY[0]][nullXY[1] - 1];
					intMAPtmp[nullXY[0]][nullXY[1]] = tmpValue;
					intMAPtmp[nullXY[0]][nullXY[1] - 1] = 99;
					nullXY[1] = nullXY[1] - 1;
					i++;
				} else
					continue;
			} else if (tmpDict == 2) {
				if (nullXY[0] < (sizeFixX - 1)) {
					int tmpValue = intMAPtmp[nullXY[0] + 1][nullXY[1]];
					intMAPtmp[nullXY[0]][nullXY[1]] = tmpValue;
					intMAPtmp[nullXY[0] + 1][nullXY[1]] = 99;
					nullXY[0] = nullXY[0] + 1;
					i++;
				} else
					continue;
			} else {
				if (nullXY[0] > 0) {
					int tmpValue = intMAPtmp[nullXY[0] - 1][nullXY[1]];
					intMAPtmp[nullXY[0]][nullXY[1]] = tmpValue;
					intMAPtmp[nullXY[0] - 1][nullXY[1]] = 99;
					nullXY[0] = nullXY[0] - 1;
					i++;
				} else
					continue;
			}

		}

		// Bring the empty cell back to the bottom-right corner
		while (nullXY[0] < (sizeFixX - 1)) {
			int tmpValue = intMAPtmp[nullXY[0] + 1][nullXY[1]];
			intMAPtmp[nullXY[0]][nullXY[1]] = tmpValue;
			intMAPtmp[nullXY[0] + 1][nullXY[1]] = 99;
			nullXY[0] = nullXY[0] + 1;
		}

		// After the loop above, x is already 3, so this walks the gap down to y = 3 with more
		// legal moves.
		while (nullXY[1] < (sizeFixX - 1)) {
			int tmpValue = intMAPtmp[nullXY[0]][nullXY[1] + 1];
			intMAPtmp[nullXY[0]][nullXY[1]] = tmpValue;
			intMAPtmp[nullXY[0]][nullXY[1] + 1] = 99;
			nullXY[1] = nullXY[1] + 1;
		}

		// Board cells are laid out from x = 0 and start just under the bar, each `sizeFixWH`
		// square.
		for (int x = 0; x < sizeFixX; x++) {
			for (int y = 0; y < sizeFixY; y++) {
				int tmpX = 0 + (sizeFixWH * x);
				int tmpY = adHeight + menuHeight + (sizeFixWH * y);
				ivMAP[x][y] = new ImageView(this);
				if (intMAPtmp[x][y] == 99) {
					ivMAP[x][y].setBackgroundResource(0);
				} else {
					if (nowChess == 1)
						ivMAP[x][y].setBackgroundResource(img1[intMAPtmp[x][y]]);
					else
						ivMAP[x][y].setBackgroundResource(img2[intMAPtmp[x][y]]);
				}
				mAbsoluteLayoutParams = new AbsoluteLayout.LayoutParams(
						sizeFixWH,
						sizeFixWH,
						tmpX, tmpY);
				mAbsoluteLayout.addView(ivMAP[x][y], 0, mAbsoluteLayoutParams);
			}
		}
		// Holds the slide count text, with the same value as `finalpoints`.
		mTextViewPoints = new TextView(this);
		mTextViewPoints.setText(Integer.toString(finalpoints));
		mTextViewPoints.setTextColor(Color.RED);
		mTextViewPoints.setBackgroundResource(R.drawable.white);
		mTextViewPoints.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mTextViewPoints.setTextSize(18.0f);
	}

	/**
	 * Only `onFling` acts; every other gesture callback returns false or does nothing.
	 */
	public class myGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1,
				MotionEvent e2,
				float velocityX, float velocityY) {

			// Flings do nothing while paused or after a solve.
			if (gamepause == false && isOK == false) {
				float mx = e1.getX() - e2.getX();
				float my = e1.getY() - e2.getY();
				// The larger of the two drag distances picks the axis, and ties count as
				// horizontal. The values are start minus end, so a positive `mx` is a leftward
				// swipe.
				if (Math.abs(mx) >= Math.abs(my)) {
					// A leftward swipe slides the tile right of the gap into it. The gap moves
					// right, only the two affected cells are repainted, and the slide count goes
					// up.
					if (mx >= 0) {
						if (nullXY[0] < (sizeFixX - 1)) {
							int tmpValue = intMAPtmp[nullXY[0] + 1][nullXY[1]];
							intMAPtmp[nullXY[0]][nullXY[1]] = tmpValue;
							intMAPtmp[nullXY[0] + 1][nullXY[1]] = 99;

							if (nowChess == 1)
								ivMAP[nullXY[0]][nullXY[1]]
										.setBackgroundResource(img1[tmpValue]);
							else
								ivMAP[nullXY[0]][nullXY[1]]
										.setBackgroundResource(img2[tmpValue]);

							ivMAP[nullXY[0] + 1][nullXY[1]]
									.setBackgroundResource(0);
							nullXY[0] = nullXY[0] + 1;
							finalpoints = finalpoints + 1;
							mTextViewPoints.setText(Integer
									.toString(finalpoints));
						}
					} else {
						// A rightward swipe slides the tile left of the gap into it, unless the
						// gap is already in the leftmost column.
						if (nullXY[0] > 0) {
							int tmpValue = intMAPtmp[nullXY[0] - 1][nullXY[1]];
							intMAPtmp[nullXY[0]][nullXY[1]] = tmpValue;
							intMAPtmp[nullXY[0] - 1][nullXY[1]] = 99;

							if (nowChess == 1)
								ivMAP[nullXY[0]][nullXY[1]]
										.setBackgroundResource(img1[tmpValue]);
							else
								ivMAP[nullXY[0]][nullXY[1]]
										.setBackgroundResource(img2[tmpValue]);

							ivMAP[nullXY[0] - 1][nullXY[1]]
									.setBackgroundResource(0);
							nullXY[0] = nullXY[0] - 1;
							finalpoints = finalpoints + 1;
							mTextViewPoints.setText(Integer
									.toString(finalpoints));
						}
					}

				} else {
					// An upward swipe pulls the tile below the gap up, unless the gap is on the
					// bottom row.
					if (my >= 0) {
						if (nullXY[1] < (sizeFixY - 1)) {
							int tmpValue = intMAPtmp[nullXY[0]][nullXY[1] + 1];
							intMAPtmp[nullXY[0]][nullXY[1]] = tmpValue;
							intMAPtmp[nullXY[0]][nullXY[1] + 1] = 99;
							if (nowChess == 1)
								ivMAP[nullXY[0]][nullXY[1]]
										.setBackgroundResource(img1[tmpValue]);
							else
								ivMAP[nullXY[0]][nullXY[1]]
										.setBackgroundResource(img2[tmpValue]);
							ivMAP[nullXY[0]][nullXY[1] + 1]
									.setBackgroundResource(0);
							nullXY[1] = nullXY[1] + 1;
							finalpoints = finalpoints + 1;
							mTextViewPoints.setText(Integer
									.toString(finalpoints));
						}
					} else {
						// A downward swipe pulls the tile above the gap down, unless the gap is on
						// the top row.
						if (nullXY[1] > 0) {
							int tmpValue = intMAPtmp[nullXY[0]][nullXY[1] - 1];
							intMAPtmp[nullXY[0]][nullXY[1]] = tmpValue;
							intMAPtmp[nullXY[0]][nullXY[1] - 1] = 99;

							if (nowChess == 1)
								ivMAP[nullXY[0]][nullXY[1]]
										.setBackgroundResource(img1[tmpValue]);
							else
								ivMAP[nullXY[0]][nullXY[1]]
										.setBackgroundResource(img2[tmpValue]);

							ivMAP[nullXY[0]][nullXY[1] - 1]
									.setBackgroundResource(0);
							nullXY[1] = nullXY[1] - 1;
							finalpoints = finalpoints + 1;
							mTextViewPoints.setText(Integer
									.toString(finalpoints));
						}
					}
				}
				// This runs after every fling while unpaused and unsolved, even when the gap was
				// already at the edge and nothing moved.
				checkOK();
			}
			// False is returned whether or not a tile moved.
			return false;

		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;

		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			return false;
		}

	}

}
