package prirelor.gmmp.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Gallery;
import android.widget.TextView;

import prirelor.gmmp.R;
import prirelor.gmmp.adapters.SkinAdapter;
import prirelor.gmmp.theme.ActivityHooks;
import prirelor.gmmp.theme.LayoutInflaterHelper;
import prirelor.gmmp.util.ActionBarHelper;

import java.util.ArrayList;

/**
 * Skin selector
 */
public class SkinSelectorActivity extends Activity {

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     * previously being shut down then this Bundle contains the data it most
     * recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        ActivityHooks.getInstance().register(this);
        setContentView(LayoutInflaterHelper.inflate(R.layout.activity_skin_selector, null, false));

        // The action bar exists only from API 11.
        if (Build.VERSION.SDK_INT >= 11)
            ActionBarHelper.setTitle(this, R.string.skin_selector);

        final Gallery skinSelector = (Gallery) LayoutInflaterHelper.findView(this, R.id.skin_selector);
        final TextView selectedSkinNumber = (TextView) LayoutInflaterHelper.findView(this, R.id.skin_selector_number);
        final TextView selectedSkinName = (TextView) LayoutInflaterHelper.findView(this, R.id.skin_selector_skin_name);

        // Each element is a Bundle of skin metadata. It is expected to hold the
        // "prirelor.gmmp.skins.package" key, because that value is dereferenced below.
        final ArrayList internalSkins = ActivityHooks.getInstance().getSkins(this);

        skinSelector.setAdapter(new SkinAdapter(this, internalSkins));
        skinSelector.setOnItemClickListener(new SkinItemClickListener(this));
        // Keeps the number and name text views in step with the Gallery's current item.
        skinSelector.setOnItemSelectedListener(new SkinItemSelectedListener(this, selectedSkinNumber, selectedSkinName));

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Skin id used when no skin has been saved yet.
        final String skin = sp.getString("pref_ui_current_skin", "prirelor.gmmp.internalskins.holo_dark");

        // Select current skin
        for(int i = 0; i < internalSkins.size(); i++) {
            Bundle meta = (Bundle) internalSkins.get(i);
            String data = meta.getString("prirelor.gmmp.skins.package");

            if(data.equals(skin)) {
                // The second argument animates the Gallery scrolling to the item.
                skinSelector.setSelection(i, true);
                break;
            }
        }
    }

    /**
     * Called on Activity Destruction
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityHooks.getInstance().unregister(this);
    }
}
