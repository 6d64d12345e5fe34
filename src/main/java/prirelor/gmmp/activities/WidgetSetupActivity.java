/*
 * Lets the user configure one home-screen app widget before it is placed. onCreate reads the
 * widget id and presets a cancelled result. It then binds views, fills spinners and previews,
 * registers on EventBus and requests storage permissions. Control-button icons come from
 * buttonOrder, which the count spinner and action dialog drive, and the line texts come from
 * slotTemplates, replaced through WidgetLineEvent. On Save, every setting is written to default
 * SharedPreferences under keys suffixed with the widget id. An update broadcast follows, and the
 * activity returns RESULT_OK.
 */
package prirelor.gmmp.activities;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import de.greenrobot.event.EventBus;

import prirelor.gmmp.R;
import prirelor.gmmp.events.WidgetLineEvent;
import prirelor.gmmp.fragments.dialogs.WidgetMetadataFragment;
import prirelor.gmmp.theme.DialogBuilder;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.theme.ViewInflater;
import prirelor.gmmp.util.PermissionRequest;
import prirelor.gmmp.util.TemplateFormatter;
import prirelor.gmmp.widgets.WidgetRefreshEvent;

import java.util.List;

public class WidgetSetupActivity extends BaseActivity {

    /**
     * Shared action that hides a view. onImageSelected applies it to all five control buttons
     * before showing the ones the chosen count needs.
     */
    static final ButterKnife.Action<View> hideButtonsAction = new ButterKnife.Action<View>() {
        @Override
        public void apply(View view, int index) {
            view.setVisibility(View.GONE);
        }
    };
    @InjectView(R.id.widget_setup_opacity_seek_bar)
    SeekBar m_SeekBar;
    @InjectView(R.id.widget_setup_button_count_spinner)
    Spinner m_ButtonCountSpinner;
    @InjectView(R.id.widget_setup_font_size_spinner)
    Spinner m_FontSizeSpinner;
    @InjectView(R.id.widget_setup_line_1_layout)
    LinearLayout m_LayoutLine1;
    @InjectView(R.id.widget_setup_line_2_layout)
    LinearLayout m_LayoutLine2;
    @InjectView(R.id.widget_setup_line_3_layout)
    LinearLayout m_LayoutLine3;
    @InjectView(R.id.widget_setup_line_4_layout)
    LinearLayout m_LayoutLine4;
    @InjectView(R.id.widget_setup_line_1_text)
    TextView m_Slot1;
    @InjectView(R.id.widget_setup_line_2_text)
    TextView m_Slot2;
    @InjectView(R.id.widget_setup_line_3_text)
    TextView m_Slot3;
    @InjectView(R.id.widget_setup_line_4_text)
    TextView m_Slot4;
    @InjectView(R.id.widget_setup_line_1_button)
    ImageButton m_SlotButton1;
    @InjectView(R.id.widget_setup_line_2_button)
    ImageButton m_SlotButton2;
    @InjectView(R.id.widget_setup_line_3_button)
    ImageButton m_SlotButton3;
    @InjectView(R.id.widget_setup_line_4_button)
    ImageButton m_SlotButton4;
    @InjectView(R.id.widget_control_button_1)
    ImageButton m_ControlButton1;
    @InjectView(R.id.widget_control_button_2)
    ImageButton m_ControlButton2;
    @InjectView(R.id.widget_control_button_3)
    ImageButton m_ControlButton3;
    @InjectView(R.id.widget_control_button_4)
    ImageButton m_ControlButton4;
    @InjectView(R.id.widget_control_button_5)
    ImageButton m_ControlButton5;
    @InjectViews({
            R.id.widget_control_button_1,
            R.id.widget_control_button_2,
            R.id.widget_control_button_3,
            R.id.widget_control_button_4,
            R.id.widget_control_button_5
    })
    List<ImageButton> m_ControlButtons;
    @InjectView(R.id.widget_setup_album_art)
    CheckBox m_AlbumArtBox;
    @InjectView(R.id.widget_setup_invert_colors)
    CheckBox m_InvertColorsBox;
    /**
     * Entry i is the buttonIcons index shown on control button i+1. The default shows the repeat,
     * skip-previous, play, skip-next and shuffle icons, and the same values become the saved
     * button order string.
     */
    int[] buttonOrder = new int[]{4, 2, 0, 1, 3};   // icon index shown on each control button

    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent omits the extra; every preference key
     * written on save ends with this value.
     */
    private int appWidgetId;
    /**
     * Seven icons, so every value in buttonOrder must lie in 0..6 or updateButtonIcons throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] buttonIcons = new int[]{
            R.drawable.gm__ic_material_media_play_ref,
            R.drawable.gm__ic_material_media_skip_next_ref,
            R.drawable.gm__ic_material_media_skip_prev_ref,
            R.drawable.gm__ic_material_media_shuffle_ref,
            R.drawable.gm__ic_material_media_repeat_ref,
            R.drawable.gm__ic_material_media_ffwd_ref,
            R.drawable.gm__ic_material_media_rewind_ref
    };

    /**
     * One template per text line, indexes 0..3, expanded for the preview by TemplateFormatter and
     * saved unexpanded. An empty string marks a line as unused when saving.
     */
    private String[] slotTemplates = new String[]{"%tr%", "%ar%", "%al%", ""};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_setup);

        Bundle extras = getIntent().getExtras();
        // A cancelled result carrying the id is set first, so leaving without Save reports the
        // widget as not configured.
        if (extras != null) {
            this.appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            Intent intent = new Intent();
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId);
            setResult(RESULT_CANCELED, intent);
        } else {
            // finish() only schedules the close, so the rest of onCreate still runs in this case.
            finish();
        }

        setHomeButtonDrawable(ViewInflater.getAttributeResource(this, R.attr.actionCancelButtonDrawable));

        // Must run before initViews, which reads the bound fields immediately.
        ButterKnife.inject(this);

        initViews();

        // Needed for onEventMainThread to receive WidgetLineEvent; matched by unregister in
        // onDestroy.
        EventBus.getDefault().register(this);

        // check for storage permissions
        new PermissionRequest(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .then(new StoragePermissionListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        // setup image buttons
        updateButtonIcons();

        // setup spinners
        m_ButtonCountSpinner.setAdapter(createAdapter(R.array.widget_setup_control_button_count_entries));
        m_FontSizeSpinner.setAdapter(createAdapter(R.array.widget_setup_font_size_entries));
        // Position 4 means five buttons, since the count is position + 1. The selection listener
        // then rebuilds buttonOrder for that count.
        m_ButtonCountSpinner.setSelection(4);
        m_FontSizeSpinner.setSelection(1);

        int lineCount = getLineCount();
        if (lineCount != 4) {
            slotTemplates = new String[]{"%tr%", "%ar% - %al%", "", ""};

            m_LayoutLine3.setVisibility(View.GONE);
            m_LayoutLine4.setVisibility(View.GONE);
        }

        updateSlotTexts();
    }

    /**
     * Reads all five entries of buttonOrder, so the array must keep length 5 even when fewer
     * buttons are shown.
     */
    final void updateButtonIcons() {
        m_ControlButton1.setImageResource(buttonIcons[buttonOrder[0]]);
        m_ControlButton2.setImageResource(buttonIcons[buttonOrder[1]]);
        m_ControlButton3.setImageResource(buttonIcons[buttonOrder[2]]);
        m_ControlButton4.setImageResource(buttonIcons[buttonOrder[3]]);
        m_ControlButton5.setImageResource(buttonIcons[buttonOrder[4]]);
    }

    /**
     * Items are inflated with the ThemeManager's themed context so the spinner text follows the
     * current theme rather than the activity's.
     */
    private ArrayAdapter createAdapter(int resource) {
        Resources r = this.getResources();
        ArrayAdapter spinnerAdapter = new ArrayAdapter<>(
                ThemeManager.getInstance().getThemedContext(),
                R.layout.spinner_textitem_smart,
                r.getStringArray(resource));

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return spinnerAdapter;
    }

    /**
     * All four previews are refreshed, including hidden lines, so every template must be valid for
     * TemplateFormatter, including empty ones.
     */
    private void updateSlotTexts() {
        m_Slot1.setText(TemplateFormatter.format(this, slotTemplates[0]));
        m_Slot2.setText(TemplateFormatter.format(this, slotTemplates[1]));
        m_Slot3.setText(TemplateFormatter.format(this, slotTemplates[2]));
        m_Slot4.setText(TemplateFormatter.format(this, slotTemplates[3]));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_smart_editor, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_save) {
            boolean invertColors = m_InvertColorsBox.isChecked();
            // Unchecked gives opaque black background with white text; checked swaps them to white
            // background with black text.
            int bgColor = invertColors ? 0xFFFFFFFF : 0xFF000000;
            int textColor = invertColors ? 0xFF000000 : 0xFFFFFFFF;

            // Opacity is stored as the raw seek bar progress, so its range is whatever the layout
            // gives the seek bar.
            int alpha = m_SeekBar.getProgress();
            // The font size is stored as the spinner position, not as a point size; whatever reads
            // the preference must map it back.
            int fontSize = m_FontSizeSpinner.getSelectedItemPosition();
            boolean showArt = m_AlbumArtBox.isChecked();

            // Writes the first position+1 entries of buttonOrder. With position 2 (three buttons)
            // and order {2,0,1,4,3}, the string is "2,0,1".
            String buttonOrderString = "" + buttonOrder[0];
            for (int i = 1; i <= m_ButtonCountSpinner.getSelectedItemPosition(); i++) {
                buttonOrderString += "," + buttonOrder[i];
            }

            String line1Text = slotTemplates[0];
            String line2Text = slotTemplates[1];
            String line3Text = slotTemplates[2];
            String line4Text = slotTemplates[3];

            SharedPreferences.Editor prefsEditor = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext()).edit();
            prefsEditor.putInt("widget_opacity_" + appWidgetId, alpha);
            prefsEditor.putInt("widget_bg_color_" + appWidgetId, bgColor);
            prefsEditor.putInt("widget_text_color_" + appWidgetId, textColor);
            prefsEditor.putString("widget_button_order_" + appWidgetId, buttonOrderString);

            int numLines = 0;
            if (line1Text != null && !"".equals(line1Text)) {
                prefsEditor.putString("widget_line_1_" + appWidgetId, line1Text);
                numLines = 1;
            }

            if (line2Text != null && !"".equals(line2Text)) {
                prefsEditor.putString("widget_line_2_" + appWidgetId, line2Text);
                numLines = 2;
            }

            if (line3Text != null && !"".equals(line3Text)) {
                prefsEditor.putString("widget_line_3_" + appWidgetId, line3Text);
                numLines = 3;
            }

            if (line4Text != null && !"".equals(line4Text)) {
                prefsEditor.putString("widget_line_4_" + appWidgetId, line4Text);
                numLines = 4;
            }

            prefsEditor.putInt("widget_text_line_count_" + appWidgetId, numLines);
            prefsEditor.putInt("widget_text_size_" + appWidgetId, fontSize);
            prefsEditor.putBoolean("widget_show_art_" + appWidgetId, showArt);
            prefsEditor.putBoolean("widget_invert_colors_" + appWidgetId, invertColors);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so readers in this process see the new values when the broadcast below
            // arrives.
            prefsEditor.apply();

            int widgetId[] = new int[]{this.appWidgetId};
            Intent widgetUpdateIntent = new Intent();
            widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetId);
            // The custom action carries the widget id in the standard EXTRA_APPWIDGET_IDS array,
            // so a receiver can handle it like a normal widget update.
            widgetUpdateIntent.setAction("prirelor.gmmp.widget.OPACITY");
            sendBroadcast(widgetUpdateIntent);

            // On API 26 and above, a WidgetRefreshEvent is also posted on the default bus after
            // the broadcast.
            if (Build.VERSION.SDK_INT >= 26) {
                EventBus.getDefault().post(new WidgetRefreshEvent());
            }

            Intent intent = new Intent();
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId);
            // RESULT_OK with the same id tells the widget host that configuration succeeded.
            setResult(RESULT_OK, intent);

            finish();
        } else if (id == android.R.id.home) {
            // The home button closes without saving, leaving the cancelled result set in onCreate.
            finish();
        } else {
            // Returning false leaves any other menu item unhandled by this activity.
            return false;
        }

        return true;
    }

    /**
     * Hook for subclasses; a value other than 4 switches initViews to the two-line layout.
     */
    protected int getLineCount() {
        return 4;
    }

    /**
     * Called by EventBus on the main thread, so the view updates are safe to make directly. The
     * line index must be 0..3, or the array write throws.
     */
    public void onEventMainThread(WidgetLineEvent smartEvent) {
        slotTemplates[smartEvent.getLineIndex()] = smartEvent.getTemplate();
        updateSlotTexts();
    }

    @OnItemSelected(R.id.widget_setup_button_count_spinner)
    public void onImageSelected(AdapterView<?> parent, View view, int position, long id) {
        // Hiding all five first lets the switch below only turn buttons on. This keeps the visible
        // set correct when the count goes down.
        ButterKnife.apply(m_ControlButtons, hideButtonsAction);

        int buttonCount = position + 1;
        // The cases deliberately fall through: a count of 3 enters at case 3 and shows buttons 3,
        // 2 and 1. Positions that give counts above 5 match no case and leave every button hidden.
        switch (buttonCount) {
            case 5:
                m_ControlButton5.setVisibility(View.VISIBLE);
            case 4:
                m_ControlButton4.setVisibility(View.VISIBLE);
            case 3:
                m_ControlButton3.setVisibility(View.VISIBLE);
            case 2:
                m_ControlButton2.setVisibility(View.VISIBLE);
            case 1:
                m_ControlButton1.setVisibility(View.VISIBLE);
        }

        // Each count loads a fixed order that replaces any choices made through the action dialog.
        // A count of 3 gives {2,0,1,4,3}, which shows skip-previous, play and skip-next on the
        // three visible buttons.
        if (buttonCount == 3) {
            buttonOrder = new int[]{2, 0, 1, 4, 3};
        } else if (buttonCount <= 2) {
            buttonOrder = new int[]{0, 1, 3, 4, 2};
        } else if (buttonCount == 4) {
            buttonOrder = new int[]{2, 0, 1, 3, 4};
        } else {
            buttonOrder = new int[]{4, 2, 0, 1, 3};
        }

        updateButtonIcons();
    }

    @OnClick({
            R.id.widget_control_button_1,
            R.id.widget_control_button_2,
            R.id.widget_control_button_3,
            R.id.widget_control_button_4,
            R.id.widget_control_button_5
    })
    public void onClickControlButton(ImageButton button) {
        // Buttons are matched by reference against the bound fields; anything unmatched falls back
        // to index 4.
        int index;
        if (button == m_ControlButton1) {
            index = 0;
        } else if (button == m_ControlButton2) {
            index = 1;
        } else if (button == m_ControlButton3) {
            index = 2;
        } else if (button == m_ControlButton4) {
            index = 3;
        } else {
            index = 4;
        }

        // The dialog pre-checks the button's current icon index. ControlButtonActionListener
        // receives this activity and the button index to act on the choice.
        new DialogBuilder(this)
                .setTitle(R.string.actions)
                .setSingleChoiceItems(R.array.widget_setup_control_button_entries,
                        buttonOrder[index], new ControlButtonActionListener(this, index))
                .show();
    }

    @OnClick({
            R.id.widget_setup_line_1_button,
            R.id.widget_setup_line_2_button,
            R.id.widget_setup_line_3_button,
            R.id.widget_setup_line_4_button
    })
    public void onClickSlotButton(ImageButton button) {
        // Same reference matching as for control buttons; anything unmatched falls back to line
        // index 3.
        int index;
        if (button == m_SlotButton1) {
            index = 0;
        } else if (button == m_SlotButton2) {
            index = 1;
        } else if (button == m_SlotButton3) {
            index = 2;
        } else {
            index = 3;
        }

        // The dialog fragment gets the line index and its current template. The fixed tag
        // identifies it in the support fragment manager.
        WidgetMetadataFragment.newInstance(index, slotTemplates[index])
                .show(getSupportFragmentManager(), "WidgetMetadataFragment");
    }
}
