package prirelor.gmmp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Five stars showing a rating from 0 to 5 (whole stars; a half rating or more lights the star).
 */
public class RatingView extends LinearLayout {
    private final ImageView[] stars = new ImageView[5];
    private float rating;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < stars.length; i++) {
            stars[i] = new ImageView(context);
            addView(stars[i]);
        }
        setRating(0f);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
        for (int i = 0; i < stars.length; i++) {
            stars[i].setImageResource(rating >= i + 0.5f ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }

    /** Lays every star out with these parameters. */
    public void setStarLayoutParams(LayoutParams params) {
        for (ImageView star : stars) {
            star.setLayoutParams(params);
        }
    }
}
