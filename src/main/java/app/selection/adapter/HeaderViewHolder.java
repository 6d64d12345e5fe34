package app.selection.adapter;

import app.info.view.StringFields;
import app.ui.presenter.MetadataViewHolder;
import app.widgets.ListItem;

import android.content.Context;
import android.view.View;

/**
 * Holder for section title rows. Its tag is the bound title index.
 */
public final class HeaderViewHolder extends MetadataViewHolder {

    public HeaderViewHolder(View view, ListItem item, boolean isOverlaying) {
        super(view, item, isOverlaying);
    }

    /**
     * Stays null until bindTitle runs.
     */
    public Integer titleIndex;

    @Override
    public Object getItem() {
        return titleIndex;
    }

    @Override
    public void bind(Context context, Object state) {
        // The state must be a Number. Its int value selects the title.
        int stage = ((Number)state).intValue();

        bindTitle(stage, context);
    }

    public void bindTitle(int titleIndex, Context context) {
        // Reset runs first so a reused holder drops the fields of its previous binding.
        this.clearText();
        this.titleIndex = titleIndex;
        String title = "";
        // Indices 0 to 10 line up with the section title indices SelectableAdapter binds. Any
        // other index binds an empty title.
        switch (titleIndex) {
            case 0:
                title = context.getString(2131886174);
                break;
            case 1:
                title = context.getString(2131886155);
                break;
            case 2:
                title = context.getString(2131886156);
                break;
            case 3:
                title = context.getString(2131886210);
                break;
            case 4:
                title = context.getString(2131886457);
                break;
            case 5:
                title = context.getString(2131886474);
                break;
            case 6:
                title = context.getString(2131886466);
                break;
            case 7:
                title = context.getString(2131886832);
                break;
            case 8:
                title = context.getString(2131887172);
                break;
            case 9:
                title = context.getString(2131886331);
                break;
            case 10:
                title = context.getString(2131887273);
                break;
        }

        StringFields info = new StringFields();
        info.value = title;

        bindMetadata(info);
    }

    public static final int DEFAULT_STATE = 0;
}
