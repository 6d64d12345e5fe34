package prirelor.gmmp.ui.settings.preference;

import tasks.ActionRunnable;

import N0.E_2;

import styleable.MetadataStyleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;

/**
 * Preference whose click hands an ActionRunnable off instead of doing the download work in the
 * handler.
 */
public final class DownloadArtPreference extends Preference {
    public int mode;

    public DownloadArtPreference(Context context) {
        super(context);
    }

    public DownloadArtPreference(Context context, AttributeSet attRS) {
        this(context, attRS, E_2.f(context, "context", attRS, "attrs", context));
    }

    public DownloadArtPreference(Context context, AttributeSet attRS, int defStyle) {
        this(context, attRS, defStyle, 0);
    }

    public DownloadArtPreference(Context context, AttributeSet attRS, int defStyle, int defStyleRes) {
        super(context, attRS, defStyle, defStyleRes);
        TypedArray attributes = context.obtainStyledAttributes(attRS, MetadataStyleable.DownloadArtPreference, 0, 0);
        // Read from the first DownloadArtPreference attribute, 0 when unset. The default style
        // arguments are not applied to this lookup.
        mode = attributes.getInt(0, 0);
        attributes.recycle();
    }

    @Override
    public final void onClick() {
        ia.a_2.b.c(new ActionRunnable(this, 4));
    }
}
