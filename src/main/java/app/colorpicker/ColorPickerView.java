/*
 * View contract that the widget configuration presenter and its dialog handlers drive. It receives
 * button previews, background color, alpha, cover art, font settings and playlist data, and it can
 * start activities, dialogs and a color picker. ColorIndexSelectHandler pushes a WidgetButtonInfo
 * through applyColorValue, while ColorSelectHandler uses setColor, setCoverArt, setAlpha and
 * startColorPicker.
 */
package app.colorpicker;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import app.cast2.ReceiverFunction;
import app.event.TextHolder;
import app.info.view.ThemeMode;
import app.menu.ScrollableView;
import app.ui.base.ScreenHost;
import app.widget.WidgetButtonInfo;
import app.widgets.ListItem;

import art.Artwork;

import java.util.ArrayList;
import java.util.Map;

public interface ColorPickerView extends ScreenHost, ScrollableView {
    void applyColorValue(WidgetButtonInfo widgetButtonInfo);

    void finish();

    void refresh();

    void refreshTheme();

    void setAlpha(int alpha, boolean invertColors);

    void setBackground(Drawable drawable);

    void setColor(int color);

    void setColors(ArrayList arrayList);

    void setCoverArt(Artwork artwork, String title, int backgroundType, boolean light);

    void setFontSetting(String name, float value);

    void setMode(int mode);

    void setPlaylist(ListItem listItem, ThemeMode themeMode, int index, Map<Integer, Integer> map);

    void setResult(int resultCode, Intent intent);

    void showDialog(TextHolder textHolder);

    void startActivityForResult(Intent intent, int requestCode);

    void startColorPicker(int color, ReceiverFunction receiverFunction);
}
