/*
 * Supplies the chip view's outline by handing it to the chip's drawable when that drawable is a
 * ChipDrawable, so the view's shadow and clipping follow the drawable's shape.
 */
package app.chip;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

public final class ChipOutlineProvider extends ViewOutlineProvider {

    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        ChipDrawable delegate = chip.getChipDrawable() instanceof ChipDrawable ? (ChipDrawable) chip.getChipDrawable() : null;
        if (delegate != null) {
            delegate.getOutline(outline);
        } else {
            // With no ChipDrawable the outline is made fully transparent, which keeps the view
            // from casting a shadow.
            outline.setAlpha(0f);
        }
    }
}
