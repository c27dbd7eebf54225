/*
 * Shows a text label as a separate window centred on the screen, added through the WindowManager
 * by show() and removed by cancel(). The mShowing flag makes both calls idempotent: a second
 * show() does not add the same view again, and cancel() before show() does nothing.
 */
package chen.akira1229.chinesechesspuzzle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A hint that shows its text over the game from show() until cancel(), in a window of its own
 * that takes neither touches nor focus from the board.
 */
public class OnScreenHint {
	private final WindowManager mWindowManager;
	private final TextView mView;
	private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
	/**
	 * Records whether mView is attached, because WindowManager throws on adding a view that is
	 * already added or removing one that is not attached.
	 */
	private boolean mShowing = false;

	private OnScreenHint(Context context, CharSequence text) {
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mView = new TextView(context);
		mView.setText(text);
		mView.setTextColor(Color.WHITE);
		mView.setBackgroundColor(0xB0000000);
		mView.setTextSize(24.0f);
		mView.setPadding(20, 10, 20, 10);
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mParams.gravity = Gravity.CENTER;
	}

	public static OnScreenHint makeText(Context context, CharSequence text) {
		return new OnScreenHint(context, text);
	}

	/**
	 * Resolves the string resource with getText, which keeps any styling, then builds the hint
	 * from that text.
	 */
	public static OnScreenHint makeText(Context context, int resId) {
		return makeText(context, context.getText(resId));
	}

	public void show() {
		if (!mShowing) {
			mWindowManager.addView(mView, mParams);
			mShowing = true;
		}
	}

	public void cancel() {
		if (mShowing) {
			mWindowManager.removeView(mView);
			mShowing = false;
		}
	}
}
