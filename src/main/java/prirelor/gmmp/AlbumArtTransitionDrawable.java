/*
 * Cross-fades between two stacked layers, where layer 0 holds the outgoing image and layer 1 the
 * incoming one. startTransition records the start time and state, then each draw turns the elapsed
 * fraction of the duration into an alpha for each layer and asks for another frame. Once the
 * fraction reaches 1, only layer 1 is drawn, at the target alpha, and layer 0 is swapped for a
 * transparent ColorDrawable. Alphas are set before starting, and the layers array needs at least
 * two entries because draw and the size getters read index 1.
 */
package prirelor.gmmp;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.Callback;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;

public class AlbumArtTransitionDrawable extends LayerDrawable implements Callback
{
    /**
     * startTransition sets STARTING and the first draw turns it into RUNNING; no shown code
     * returns it to NONE.
     */
    private static final int TRANSITION_STARTING = 0;
    private static final int TRANSITION_RUNNING = 1;
    private static final int TRANSITION_NONE = 2;

    private int m_To;
    private int m_From;
    private int m_TransitionState = TRANSITION_NONE;
    private boolean m_Completed;
    private int m_Duration;
    private long m_StartTimeMillis;
    /**
     * Unless setSourceAlpha has been called, layer 0 stays at m_From for the whole fade instead of
     * fading out.
     */
    private boolean m_SourceSet;

    public AlbumArtTransitionDrawable(Drawable[] layers)
    {
        super(layers);

        m_To = 255;
        m_From = 255;
        m_Completed = false;
        m_SourceSet = false;

        setDither(true);
    }

    public void setTargetAlpha(int targetAlpha) { m_To = targetAlpha; }

    public void setSourceAlpha(int sourceAlpha)
    {
        m_From = sourceAlpha;
        m_SourceSet = true;
    }

    public int getTargetAlpha() { return m_To; }

    public void startTransition(int durationMs)
    {
        m_Duration = durationMs;
        m_TransitionState = TRANSITION_STARTING;
        m_StartTimeMillis = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas)
    {
        int source_alpha = m_From;
        int target_alpha = 0;

        switch (m_TransitionState) {
            // The first frame after a start draws only layer 0, since target_alpha is still 0
            // here.
            case TRANSITION_STARTING:
                m_Completed = false;
                m_TransitionState = TRANSITION_RUNNING;
                break;

            case TRANSITION_RUNNING:
                if (m_StartTimeMillis >= 0) {
                    // Example: duration 400, elapsed 100, both alphas 255 gives normalized 0.25,
                    // so target 63 and, with a source set, source 191.
                    float normalized = (float) (SystemClock.uptimeMillis() - m_StartTimeMillis) / m_Duration;
                    m_Completed = normalized >= 1.0f;
                    normalized = Math.min(normalized, 1.0f);

                    if (m_SourceSet)
                        source_alpha = (int) (m_From * (1.0f - normalized));

                    target_alpha = (int)(m_To * normalized);
                }
                break;
            case TRANSITION_NONE:
            default:
                break;
        }

        Drawable child1 = getDrawable(0);
        Drawable child2 = getDrawable(1);

        if (m_Completed) {
            child2.setAlpha(m_To);
            child2.draw(canvas);
            onTransitionComplete();
        } else {
            child1.setAlpha(source_alpha);
            child1.draw(canvas);

            if (target_alpha > 0) {
                child2.setAlpha(target_alpha);
                child2.draw(canvas);
            }

            if (!m_Completed)
                invalidateSelf();
        }
    }

    /**
     * Giving layer 0 the id 99 is what lets setDrawableByLayerId address that layer by id.
     */
    private void onTransitionComplete()
    {
        // Replace the first layer with a transparent ColorDrawable
        int id = 99;

        setId(0, id);
        setDrawableByLayerId(id, new ColorDrawable(0));
    }

    public Drawable getTransitionDrawable() { return getDrawable(1); }

    @Override
    public int getIntrinsicWidth() { return getDrawable(1).getIntrinsicWidth(); }

    @Override
    public int getIntrinsicHeight() { return getDrawable(1).getIntrinsicHeight(); }
}
