package prirelor.gmmp.skin;

import android.content.Context;

import prirelor.gmmp.R;

/**
 * The dark internal skin of the newer navigation style.
 */
public class HoloDarkSkin extends InternalSkin {
    public HoloDarkSkin(Context TheContext) {
        super(TheContext, R.style.GMMPTheme_HoloDark_Blank, R.style.GMMPTheme_HoloDark_Title, "Holo Dark",
                R.drawable.default_skin_preview, false);
    }
}
