/*
 * Cross-fades between two image children of a view switcher. loadInto sends a Glide request into
 * whichever child is hidden, so the current image stays on screen while the next one loads. The
 * listener attached to that request wraps a LazyInvoker on this view. When the fade-out animation
 * ends, the Glide request on the now-hidden child is cleared. Aspect ratio, orientation and scale
 * type are read from XML attributes and copied onto both children when the constructor creates
 * them.
 */
package prirelor.gmmp.ui.shared.view;

import styleable.MetadataStyleable;

import app.callback3.InvokeCallback;
import app.library.LazyInvoker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.afollestad.aesthetic.views.AestheticViewSwitcher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public final class CrossfadeImageView extends AestheticViewSwitcher implements Animation.AnimationListener {
    public static final int DEFAULT_INDEX = 0;

    public float aspectRatio;
    public boolean vertical;
    public final boolean useAspectRatio;
    public ImageView.ScaleType scaleType;

    public CrossfadeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These defaults are overwritten by the styled attributes read below, whose own defaults
        // give the same values.
        this.aspectRatio = 1.0f;
        this.vertical = true;
        this.scaleType = ImageView.ScaleType.FIT_CENTER;

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, MetadataStyleable.CrossfadeImageView, 0, 0);

        aspectRatio = typedArray.getFloat(0, 1.0f);
        vertical = typedArray.getInt(1, 0) == 0;
        // When false, the children are plain image views and onMeasure keeps the switcher's normal
        // size.
        useAspectRatio = typedArray.getBoolean(3, false);

        // Codes 0 to 6 map to MATRIX, FIT_XY, FIT_START, FIT_CENTER, FIT_END, CENTER and
        // CENTER_CROP. The default 3 gives FIT_CENTER, and any other number, such as 7 or -1,
        // gives CENTER_INSIDE.
        int scaleType = typedArray.getInt(2, 3);

        switch (scaleType) {
            case 0:
                this.scaleType = ImageView.ScaleType.MATRIX;
                break;
            case 1:
                this.scaleType = ImageView.ScaleType.FIT_XY;
                break;
            case 2:
                this.scaleType = ImageView.ScaleType.FIT_START;
                break;
            case 3:
                this.scaleType = ImageView.ScaleType.FIT_CENTER;
                break;
            case 4:
                this.scaleType = ImageView.ScaleType.FIT_END;
                break;
            case 5:
                this.scaleType = ImageView.ScaleType.CENTER;
                break;
            case 6:
                this.scaleType = ImageView.ScaleType.CENTER_CROP;
                break;
            default:
                this.scaleType = ImageView.ScaleType.CENTER_INSIDE;
                break;
        }

        typedArray.recycle();

        setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        // Only the outgoing animation gets the listener, so onAnimationEnd fires once the old
        // child has finished fading out.
        Animation outAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        outAnimation.setAnimationListener(this);
        setOutAnimation(outAnimation);

        // Both branches add two children; loadInto and onAnimationEnd choose between index 0 and 1
        // and rely on that pair. With useAspectRatio, each child also sizes itself by the same
        // ratio and orientation.
        if (useAspectRatio) {
            AspectRatioImageView imageView1 = new AspectRatioImageView(getContext());
            imageView1.setScaleType(this.scaleType);
            imageView1.setAspectRatio(this.aspectRatio);
            imageView1.setVertical(this.vertical);

            addView(imageView1);

            AspectRatioImageView imageView2 = new AspectRatioImageView(getContext());
            imageView2.setScaleType(this.scaleType);
            imageView2.setAspectRatio(this.aspectRatio);
            imageView2.setVertical(this.vertical);

            addView(imageView2);
        } else {
            AppCompatImageView imageView1 = new AppCompatImageView(getContext());
            imageView1.setScaleType(this.scaleType);

            addView(imageView1);

            AppCompatImageView imageView2 = new AppCompatImageView(getContext());
            imageView2.setScaleType(this.scaleType);

            addView(imageView2);
        }
    }

    /**
     * Cancels any Glide request on both children and releases what they hold; a missing child is
     * skipped.
     */
    public final void clearImages() {

        RequestManager requestManager = Glide.with(this);

        View imageView0 = getChildAt(0);
        if (imageView0 != null) {
            requestManager.clear(imageView0);
        }

        View imageView1 = getChildAt(1);
        if (imageView1 != null) {
            requestManager.clear(imageView1);
        }
    }

    public final void loadInto(RequestBuilder<Drawable> requestBuilder) {
        ImageView imageView = null;

        // With child 0 on screen the image goes into child 1, and the other way round.
        View view = getChildAt(getDisplayedChild() == 0 ? 1 : 0);

        if (view instanceof ImageView) {
            imageView = (ImageView)view;
        }

        // Nothing is loaded if the hidden child is not an ImageView.
        if (imageView != null) {
            requestBuilder.addListener(new InvokeCallback<>(new LazyInvoker(this, 5))).into(imageView);
        }
    }

    /**
     * getChildCount already includes the new view here, so the first child added is made visible
     * and each later one invisible. In the constructor this leaves child 0 shown and child 1
     * hidden.
     */
    @Override
    public final void addView(View view, int index, ViewGroup.LayoutParams layoutParams) {
        super.addView(view, index, layoutParams);

        if (view != null) {
            view.setVisibility(getChildCount() == 1 ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * The clear happens here, after the fade, rather than at the switch itself, so the old image
     * remains visible for the whole fade-out.
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        RequestManager requestManager = Glide.with(this);

        // The child that is not displayed now has its Glide request cleared.
        requestManager.clear(getChildAt(getDisplayedChild() == 0 ? 1 : 0));
    }

    /**
     * Required by Animation.AnimationListener; no work is needed when an animation repeats or
     * starts.
     */
    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

    @Override
    public final void onAnimationStart(Animation animation) {

    }

    /**
     * Size is adjusted only when useAspectRatio is set, using the same rule as
     * AspectRatioImageView: horizontal mode with height 120 and ratio 0.75 gives width 90.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (useAspectRatio) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            if (vertical) {
                height = (int) (width / aspectRatio);
            } else {
                width = (int) (height * aspectRatio);
            }

            setMeasuredDimension(width, height);
        }
    }
}
