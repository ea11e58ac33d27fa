/*
 * Draws a light gray full ring and, over it, a blue arc starting at the top whose sweep is
 * proportional to the progress, with the percentage in the centre. The ring is centred in the view
 * and sized by its shorter side.
 */
package qc.ibeacon.com.qc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise to the progress (0-100), with the percentage in the middle.
 */
public class TasksCompletedView extends View {

    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int mProgress;

    public TasksCompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Clamped to 0-100; postInvalidate lets this be called off the UI thread.
        mProgress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        // The radius leaves half the stroke inside the bounds. For example, size 200 gives stroke
        // 20 and r 90, so the ring's outer edge meets the shorter side.
        float r = (size - stroke) / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0xFFE5E5E5);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(0xFF00ADEF);
        // Starts at -90 degrees, the top; for example, progress 25 sweeps 90 degrees clockwise.
        canvas.drawArc(oval, -90, mProgress * 360f / 100, false, ringPaint);
        textPaint.setTextSize(size / 5);
        // Adding a third of the text size to the baseline roughly centres the digits vertically.
        canvas.drawText(mProgress + "%", cx, cy + textPaint.getTextSize() / 3, textPaint);
    }
}
