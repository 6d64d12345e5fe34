package prirelor.gmmp.skin;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * An internal skin that swaps some of the app's layouts and drawables for its own (registerId).
 */
public class CustomInternalSkin extends InternalSkin {
    private final Map<Integer, Integer> m_Ids = new HashMap<Integer, Integer>();

    public CustomInternalSkin(Context TheContext, int Theme, int PreferenceTheme, String Name, int PreviewId,
                              boolean OldNavigationStyle) {
        super(TheContext, Theme, PreferenceTheme, Name, PreviewId, OldNavigationStyle);
    }

    /** Uses SkinId wherever LocalId is asked for. */
    protected void registerId(int LocalId, int SkinId) {
        m_Ids.put(LocalId, SkinId);
    }

    @Override
    public int getResourceId(int LocalId) {
        Integer skinId = m_Ids.get(LocalId);
        return skinId != null ? skinId : LocalId;
    }
}
