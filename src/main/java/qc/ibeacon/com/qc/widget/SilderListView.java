/*
 * Decides per gesture whether a touch scrolls the list or slides one row. On down, it either
 * closes an already open row and swallows the rest of that gesture, or remembers the SliderView
 * under the finger. The first move past the touch slop decides. A mostly horizontal move slides
 * that row by each move's delta and settles it on lift. A mostly vertical move leaves the gesture
 * to normal list handling.
 */
package qc.ibeacon.com.qc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose SliderView rows open with a horizontal drag. A touch while a row is open only
 * closes that row.
 */
public class SilderListView extends ListView {

    private SliderView mFocused;
    private int mTouchSlop;
    private int mDownX;
    private int mDownY;
    private int mLastX;
    private boolean mSliding;
    private boolean mVertical;
    private boolean mClosing;

    public SilderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mSliding = false;
            mVertical = false;
            mClosing = false;
            mDownX = x;
            mDownY = y;
            mLastX = x;
            // mFocused stays set after a slide, so it points at the row that was left open.
            if (mFocused != null && mFocused.getScrollX() != 0) {
                mFocused.shrink();
                mClosing = true;
            } else {
                int position = pointToPosition(x, y);
                // pointToPosition gives an adapter position; subtracting the first visible
                // position yields the child index.
                View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                mFocused = child instanceof SliderView ? (SliderView) child : null;
            }
        }
        // Every later event of a closing gesture is consumed, so that touch neither clicks an item
        // nor scrolls the list.
        if (mClosing) {
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && !mSliding && !mVertical && mFocused != null) {
            int dx = Math.abs(x - mDownX);
            int dy = Math.abs(y - mDownY);
            // Horizontal wins only past the slop and when dx exceeds dy. For example, with slop 8,
            // dx 12 and dy 5 starts sliding, while dx 12 and dy 15 marks the gesture vertical.
            if (dx > mTouchSlop && dx > dy) {
                mSliding = true;
                // A copy of the event turned into CANCEL lets ListView drop its pressed state and
                // pending click before sliding takes over.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                if (getParent() != null) {
                    // Stops enclosing views from stealing the rest of the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            } else if (dy > mTouchSlop) {
                mVertical = true;
            }
        }
        if (!mSliding) {
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // Moving the finger left gives a positive delta, which scrolls the row's content left
            // and reveals more of the holder.
            mFocused.slideBy(mLastX - x);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Snaps the row fully open or shut, depending on how far it was dragged.
            mFocused.settle();
        }
        // Tracking the last x makes each move apply only its own delta.
        mLastX = x;
        return true;
    }
}
