/*
 * Settings entry that starts artwork work in the background. A tap schedules an ActionRunnable,
 * built with this preference, on the computation scheduler, so onClick returns at once. Its
 * integer mode comes from the first attribute of its styleable and defaults to 0.
 */
package prirelor.gmmp.ui.settings.preference;

import tasks.ActionRunnable;


import styleable.MetadataStyleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;
import io.reactivex.rxjava3.schedulers.Schedulers;
import androidx.core.content.res.TypedArrayUtils;

public final class DownloadArtPreference extends Preference {
    public int mode;

    public DownloadArtPreference(Context context) {
        super(context);
    }

    public DownloadArtPreference(Context context, AttributeSet attRS) {
        this(context, attRS, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle, android.R.attr.preferenceStyle));
    }

    public DownloadArtPreference(Context context, AttributeSet attRS, int defStyle) {
        this(context, attRS, defStyle, 0);
    }

    public DownloadArtPreference(Context context, AttributeSet attRS, int defStyle, int defStyleRes) {
        super(context, attRS, defStyle, defStyleRes);
        TypedArray attributes = context.obtainStyledAttributes(attRS, MetadataStyleable.DownloadArtPreference, 0, 0);
        mode = attributes.getInt(0, 0);
        attributes.recycle();
    }

    @Override
    public final void onClick() {
        // The Disposable returned by scheduleDirect is discarded, so the task cannot be cancelled
        // from this class.
        Schedulers.computation().scheduleDirect(new ActionRunnable(this, 4));
    }
}
