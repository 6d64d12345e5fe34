/*
 * Gives a list widget one ImageView per skin Bundle, showing the image resource stored under the
 * preview key, and uses each position as its item id.
 */
package prirelor.gmmp.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import prirelor.gmmp.skin.SkinManager;

import java.util.ArrayList;

/**
 * The skins to choose from, each shown by its preview picture.
 */
public class SkinAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Bundle> skins;

    public SkinAdapter(Context context, ArrayList skins) {
        this.context = context;
        // A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
        this.skins = skins != null ? skins : new ArrayList<Bundle>();
    }

    @Override
    public int getCount() {
        return skins.size();
    }

    @Override
    public Bundle getItem(int position) {
        return skins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only when it is an ImageView; any other view is replaced by a new
        // one.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        int preview = getItem(position).getInt(SkinManager.GMMP_SKIN_PREVIEW, 0);
        // A missing preview key reads as 0, and the image is then cleared so a reused view does
        // not keep the previous skin's picture.
        if (preview != 0) {
            view.setImageResource(preview);
        } else {
            view.setImageDrawable(null);
        }
        view.setAdjustViewBounds(true);
        return view;
    }
}
