/*
 * Draws a vertical track, a filled part from the bottom up to the progress, and a round thumb,
 * using the theme's accent and secondary text colours. Touches map the finger's height to a
 * progress value. Both the public setter and touch go through one private setter that clamps to
 * 0..max and calls onProgressChanged only when the value changes, so subclasses see no repeats.
 * Touch down and up/cancel bracket a drag with onStartTrackingTouch and onStopTrackingTouch.
 */
package prirelor.gmmp.views.VerticalSeekBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar standing upright: 0 at the bottom, max at the top. Dragging sets the progress and
 * reports it through the package hooks VerticalSeekBar overrides.
 */
public abstract class AbstractSeekBar extends View {
    private int max = 100;
    private int progress;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AbstractSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The fallback colours apply when the theme lacks the attribute. The TypedArray is
        // recycled right after reading, as the framework requires.
        TypedArray colors = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent, android.R.attr.textColorSecondary});
        int accent = colors.getColor(0, 0xFF33B5E5);
        int track = colors.getColor(1, 0xFF888888);
        colors.recycle();
        trackPaint.setColor(track);
        progressPaint.setColor(accent);
        thumbPaint.setColor(accent);
        float density = getResources().getDisplayMetrics().density;
        // Widths are given in dp and scaled by density, so the 2 dp track is 6 px on a density-3
        // screen.
        trackPaint.setStrokeWidth(2 * density);
        progressPaint.setStrokeWidth(4 * density);
        setFocusable(true);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        // A negative max becomes 0 and progress is pulled down to fit. This path does not call
        // onProgressChanged.
        this.max = Math.max(max, 0);
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int value, boolean fromUser) {
        int clamped = Math.max(0, Math.min(max, value));
        if (clamped != progress) {
            progress = clamped;
            invalidate();
            // A progress of 25 with a max of 100 reports 0.25. With a max of 0 it reports 0
            // instead of dividing by zero.
            onProgressChanged(max == 0 ? 0f : (float) clamped / max, fromUser);
        }
    }

    /** The progress changed; scale is progress / max. */
    void onProgressChanged(float scale, boolean fromUser) {
    }

    void onStartTrackingTouch() {
    }

    void onStopTrackingTouch() {
    }

    private float thumbRadius() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = thumbRadius();
        float x = getWidth() / 2f;
        // The track is inset by the thumb radius at both ends, so the thumb circle fits at either
        // end.
        float top = getPaddingTop() + radius;
        float bottom = getHeight() - getPaddingBottom() - radius;
        // Progress is measured up from the bottom. On a 200 px span, progress 30 of 100 puts the
        // thumb 60 px above the bottom.
        float y = bottom - (max == 0 ? 0f : (bottom - top) * progress / max);
        canvas.drawLine(x, top, x, bottom, trackPaint);
        canvas.drawLine(x, y, x, bottom, progressPaint);
        canvas.drawCircle(x, y, radius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float radius = thumbRadius();
        float top = getPaddingTop() + radius;
        float bottom = getHeight() - getPaddingBottom() - radius;
        // The floor of 1 keeps the division finite when the view is too short for the thumb.
        float span = Math.max(bottom - top, 1f);
        // Fingers above the top or below the bottom give out-of-range values, which the setter
        // clamps. With a span of 200 and a max of 100, a finger 50 px above the bottom gives 25.
        int value = Math.round((bottom - event.getY()) / span * max);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTrackingTouch();
                setProgress(value, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setProgress(value, true);
                setPressed(false);
                onStopTrackingTouch();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
