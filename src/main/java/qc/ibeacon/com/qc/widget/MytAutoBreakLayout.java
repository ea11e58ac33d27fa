package qc.ibeacon.com.qc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 字符自动换行分布
 */
public class MytAutoBreakLayout extends FrameLayout {
	Context mContext;
	private static final String TAG = "MyViewGroup";

	// 相同的距离
	private int VIEW_MARGIN = 0;
	private int VIEW_MARGIN_TOP = 0;
	private int ViewMargin_bottom = 0;

	// 父控件的高
	private int parentHeight = 0;
	private int liCount = 1;

	public MytAutoBreakLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		ViewMargin_bottom = attrs.getAttributeIntValue("android",
				"layout_marginTop", 0);
		Log.e("ViewMargin_bottom", ViewMargin_bottom + "");

	}

	public MytAutoBreakLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		ViewMargin_bottom = attrs
				.getAttributeIntValue(null, "layout_marginTop", 0);
		Log.e("ViewMargin_bottom", ViewMargin_bottom + "");
	}

	public MytAutoBreakLayout(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * dip转px
	 * 
	 * @param dipValue
	 * @return
	 */
	public int dip2px(float dipValue) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// densityDpi / 160 is the scale factor and + 0.5 rounds to nearest, e.g. 480 dpi and 5 dip
		// give 15.5, stored as 15.
		return (int) (dm.densityDpi / 160f * dipValue + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.e("resol",
				""
						+ resolveSize(getWidth(),
								widthMeasureSpec));
		Log.e("getWidth",
				"" + getWidth());
		Log.e("widthMeasureSpec",
				"" + widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Log.e(TAG, "changed = " + changed + " left = " + left + " top = " + top
				+ " right = " + right + " botom = " + bottom);

		// left, top, right and bottom are relative to the parent; children are placed relative to
		// this view, so right becomes its width and rows start at its own top.
		right -= left;
		// 所有子控件按第一个可见子控件的宽度摆放; with none (or none measured) there is nothing to place.
		int width = 0;
		for (int i = 0; i < getChildCount() && width == 0; i++) {
			if (getChildAt(i).getVisibility() == VISIBLE) {
				width = getChildAt(i).getMeasuredWidth();
			}
		}
		if (width == 0) {
			return;
		}
		// 获取一行能摆放子控件的个数
		int perRow = right / width;
		// perRow is how many such widths fit in right. Fewer than four: the spare space is split
		// into perRow + 2 gaps. Otherwise four columns with five gaps, e.g. right 1000, width 200 gives
		// (1000 - 800) / 5 = 40.
		if (right / 4 < width) {
			VIEW_MARGIN = (right - width * perRow)
					/ (perRow + 2);
		} else {
			VIEW_MARGIN = (right - width * 4) / 5;
		}

		int lengthX = 0;
		int lengthY = 0;
		int row = 0;
		// Visible children placed so far; at the first wrap, those of the first row.
		int placed = 0;
		for (int i = 0; i < this.getChildCount(); i++) {
			final View child = this.getChildAt(i);
			// Every child is placed with that measured width; only height comes from the child
			// itself.
			int height = child.getMeasuredHeight();
			// Hidden or gone children take no slot and leave lengthX unchanged.
			if (child.getVisibility() != VISIBLE) {
				Log.e("i", i + "");
				continue;
			}

			lengthX += width + VIEW_MARGIN;

			if (row == 0) {
				lengthY = height;
			} else {
				lengthY = (VIEW_MARGIN_TOP + height) * row + VIEW_MARGIN_TOP
						+ height;
			}

			// One row's height, taken from the latest child; setHeight multiplies it by the row
			// count.
			parentHeight = VIEW_MARGIN_TOP + height;

			if (lengthX > right) {
				// Records once per instance how many visible children the first row holds, used
				// by setHeight as children per row.
				if (first) {
					first = false;
					liCount = placed;

				}
				lengthX = width + VIEW_MARGIN + 0;
				row++;

				lengthY = (VIEW_MARGIN_TOP + height) * row + VIEW_MARGIN_TOP
						+ height;
			}
			placed++;

			if (child.getVisibility() == View.VISIBLE) {
				child.layout(lengthX - width, lengthY - height, lengthX,
						lengthY);
			}
			// Written on every visible child; the last one leaves its bottom edge plus 5dp.
			this.getLayoutParams().height = dip2px(5) + lengthY;
		}
	}

	private boolean first = true;
	public void setHeight() {

		int visibleCount = 0;
		for (int i = 0; i < this.getChildCount(); i++) {
			if (getChildAt(i).getVisibility() == VISIBLE) {
				visibleCount += 1;
			}
		}


		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		// Rows are visibleCount / liCount rounded up, e.g. 7 visible and liCount 3 give 3 rows. liCount stays
		// 1 until onLayout has wrapped once.
		if (visibleCount % liCount == 0) {
			layoutParams.height = parentHeight * (visibleCount / liCount) + dip2px(5);
		} else {
			layoutParams.height = parentHeight * (visibleCount / liCount + 1) + dip2px(5);
		}
		requestLayout();



	}

}
