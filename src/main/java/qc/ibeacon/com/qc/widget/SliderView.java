package qc.ibeacon.com.qc.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import qc.ibeacon.com.qc.R;

/**
 * A list row that slides left to reveal its delete area (R.id.holder). The row scrolls itself, so
 * an open row has getScrollX() != 0. SilderListView drives the sliding.
 */
public class SliderView extends LinearLayout {

    private FrameLayout mContent;
    private View mHolder;

    public SliderView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBaselineAligned(false);
        inflate(context, R.layout.slider_view, this);
        mContent = (FrameLayout) findViewById(R.id.slider_content);
        mHolder = findViewById(R.id.holder);
    }

    public void setContentView(View view) {
        mContent.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void shrink() {
        scrollTo(0, 0);
    }

    void slideBy(int dx) {
        scrollTo(Math.max(0, Math.min(mHolder.getWidth(), getScrollX() + dx)), 0);
    }

    void settle() {
        scrollTo(getScrollX() > mHolder.getWidth() / 2 ? mHolder.getWidth() : 0, 0);
    }
}
