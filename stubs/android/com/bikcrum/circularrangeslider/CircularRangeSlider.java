/*
 * Stand-in for the circular range slider library that ClockFragment and ClockFragment2 use; no
 * registry serves it. Written from those two callers: a 24-step dial that keeps a start and an
 * end index, marks the current progress, and tells its listener as the user drags either end.
 * The listener keeps the names its callers use.
 */
package com.bikcrum.circularrangeslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircularRangeSlider extends View {

    /** a: drag ended; b: drag started; c: the range changed. Each gets (start, end). */
    public interface a_2 {
        void a(int start, int end);

        void b(int start, int end);

        void c(int start, int end);
    }

    private static final int STEPS = 24;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int startIndex, endIndex;
    private float progress;
    private boolean draggingStart;
    private a_2 listener;

    public CircularRangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setOnRangeChangeListener(a_2 listener) {
        this.listener = listener;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int index) {
        startIndex = Math.floorMod(index, STEPS);
        invalidate();
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int index) {
        endIndex = Math.floorMod(index, STEPS);
        invalidate();
    }

    /** Position of the marker, in steps (an hour of the day, fractions allowed). */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /** The step nearest to a touch, counted clockwise from the top of the dial. */
    private int indexAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        return Math.floorMod((int) Math.round((angle < 0 ? angle + 360 : angle) * STEPS / 360), STEPS);
    }

    private static int distance(int a, int b) {
        int d = Math.abs(a - b);
        return Math.min(d, STEPS - d);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) return super.onTouchEvent(event);
        int index = indexAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingStart = distance(index, startIndex) <= distance(index, endIndex);
                listener.b(startIndex, endIndex);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (index != (draggingStart ? startIndex : endIndex)) {
                    if (draggingStart) setStartIndex(index); else setEndIndex(index);
                    listener.c(startIndex, endIndex);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.a(startIndex, endIndex);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        bounds.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(bounds, paint);
        paint.setColor(Color.rgb(46, 125, 50));
        canvas.drawArc(bounds, endIndex * 15 - 90, Math.floorMod(startIndex - endIndex, STEPS) * 15, false, paint);
        paint.setColor(Color.rgb(255, 193, 7));
        canvas.drawArc(bounds, progress * 15 - 91, 2, false, paint);
    }
}
