/*
 * Renders an integer as a row of digit images on an AbsoluteLayout. Each setCounter call grows or
 * shrinks the pool of ImageViews to match the number of digits, then positions them and sets their
 * images. initCount must hand over the layout before the first setCounter, since views are added
 * to and removed from it.
 */
package chen.akira1229.chinesechesspuzzle;

import java.util.ArrayList;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

/**
 * The timer on the top bar: shows nowCounter in digit images, ivWidght × ivHeight each at y =
 * ivY, flush with the left edge or with the right edge (screenWeight).
 */
public class myCounter {
	public boolean alignLeft = false;
	public int ivWidght;
	public int ivHeight;
	public int ivY;
	public int screenWeight;
	public int nowCounter = 0;
	private Context mContext;
	private AbsoluteLayout mLayout;
	private ArrayList<ImageView> ivDigits = new ArrayList<ImageView>();
	private int[] imgNum = { R.drawable.num0, R.drawable.num1, R.drawable.num2,
			R.drawable.num3, R.drawable.num4, R.drawable.num5, R.drawable.num6,
			R.drawable.num7, R.drawable.num8, R.drawable.num9 };

	public myCounter(Context context) {
		mContext = context;
	}

	public void initCount(AbsoluteLayout layout) {
		mLayout = layout;
	}

	public void setCounter(int counter) {
		nowCounter = counter;
		String tmpStr = Integer.toString(counter);
		while (ivDigits.size() < tmpStr.length()) {
			ImageView iv = new ImageView(mContext);
			ivDigits.add(iv);
			mLayout.addView(iv);
		}
		while (ivDigits.size() > tmpStr.length())
			mLayout.removeView(ivDigits.remove(ivDigits.size() - 1));
		for (int i = 0; i < tmpStr.length(); i++) {
			// With right alignment the last digit ends at screenWeight: for 42 with ivWidght 30
			// and screenWeight 480, the 4 sits at x 420 and the 2 at x 450.
			int tmpX = alignLeft ? ivWidght * i : screenWeight - ivWidght * (tmpStr.length() - i);
			ivDigits.get(i).setLayoutParams(new AbsoluteLayout.LayoutParams(ivWidght,
					ivHeight, tmpX, ivY));
			ivDigits.get(i).setBackgroundResource(imgNum[tmpStr.charAt(i) - '0']);
		}
	}
}
