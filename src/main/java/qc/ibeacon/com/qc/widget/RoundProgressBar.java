/*
 * Draws a filled circle with a ring arc that grows clockwise from the top toward the set progress.
 * Sizes, colours and max come from the RoundProgressBar styleable attributes, with defaults when
 * unset. setProgress stores the target and starts a background thread. That thread raises count by
 * one every 30 ms and calls postInvalidate, so onDraw animates the arc from count rather than from
 * progress. Once progress reaches 60, both the arc and the circle switch to fixed colours.
 */
package qc.ibeacon.com.qc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import qc.ibeacon.com.qc.R;

public class RoundProgressBar extends View {
    private int roundColor, roundProgressColor, textColor;
    private float textSize, roundWidth, mStrokeWidth;
    private int max;
    private int progress = 10;//当前进度
    private int count = 0;
    private Paint paint=new Paint();
    /**
     * The loop stops as soon as count reaches progress, so animating from 0 to 60 takes about 60 ×
     * 30 ms = 1.8 s. count is never lowered, so a target at or below it ends the loop at once.
     */
    Thread thread = new Thread() {
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (count >= progress) {
                    break;
                }
                count++;
                postInvalidate();
            }
            super.run();
        }
    };

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        mStrokeWidth = typedArray.getDimension(R.styleable.RoundProgressBar_strokeWidth, 20);
        roundColor = typedArray.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFFFFFFF);
        roundProgressColor = typedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFFFF0000);

        textColor = typedArray.getColor(R.styleable.RoundProgressBar_textColor, 0xFFFFFFFF);
        textSize = typedArray.getDimension(R.styleable.RoundProgressBar_textSize, 80);

        roundWidth = typedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 80);
        max = typedArray.getInteger(R.styleable.RoundProgressBar_max, 100);

        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = getWidth() / 2;  //正中心位置
        int hight = getHeight() / 2;
        // roundWidth is the radius of both the arc and the filled circle; the ring thickness comes
        // from mStrokeWidth.
        int radius = (int) roundWidth;//半径
        if(progress >= 60){
            paint.setColor(-6627591); //设置圆环的颜色
        }else {
            paint.setColor(roundProgressColor);
        }

        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(mStrokeWidth); //设置圆环宽度
        paint.setAntiAlias(true);  //消除锯齿
        RectF oval = new RectF(centre - radius, hight - radius, centre + radius, hight + radius);  //用于定义的圆弧的形状和大小的界限
        // The sweep is count scaled to degrees with integer division. For example, count 25 and
        // max 100 give 25 * 360 / 100 = 90, a quarter turn starting at 12 o'clock (-90°).
        canvas.drawArc(oval, -90, count * 360 / max, false, paint);  //根据进度画圆弧

        paint.setStyle(Paint.Style.FILL);//设置实心
        if(progress >= 60){
            paint.setColor(0xFF00AEEF); //设置圆的颜色
        }else {
            paint.setColor(roundColor);
        }
        // The circle is drawn after the arc with the same radius, so it covers the inner half of
        // the stroke and only the outer half of the ring stays visible.
        canvas.drawCircle(centre,hight,radius,paint);
    }
    public synchronized int getProgress() {
        return progress;
    }
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped here, so the check below always passes.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
            // A thread starts only once: while it runs it follows the new progress, and once it
            // has ended the same loop runs again on a new thread.
            if (!thread.isAlive()) {
                thread = new Thread(thread);
                thread.start();
            }
        }
    }
}
