/*
 * Reacts to the background radio group by setting the matching gradient style on a
 * ConfigureBackgroundView and then reloading its art.
 */
package app.ui.views;

import android.annotation.SuppressLint;
import android.widget.RadioGroup;

import prirelor.gmmp.R;
import prirelor.gmmp.ui.shared.view.ConfigureBackgroundView;

public final class BackgroundRadioListener implements RadioGroup.OnCheckedChangeListener {

    public final ConfigureBackgroundView view;

    public BackgroundRadioListener(final ConfigureBackgroundView view) {
        this.view = view;
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public final void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
        ConfigureBackgroundView config = view;
        int gradientStyle;

        // Album art maps to 1, custom color to 2, custom gradient to 3 and radial gradient to 4.
        // Any other id falls back to 1.
        switch (checkedId) {
            case R.id.findAlbumArtCheck:
                gradientStyle = 1;
                break;

            case R.id.customColorCheck:
                gradientStyle = 2;
                break;

            case R.id.customGradientCheck:
                gradientStyle = 3;
                break;

            case R.id.radialGradientCheck:
                gradientStyle = 4;
                break;

            default:
                gradientStyle = 1;
                break;
        }

        config.setGradientStyle(gradientStyle);
        // The art is reloaded after the style is set, so it uses the new choice.
        config.loadArt();
    }
}
