/*
 * Search screen operations: finishing with or without a result, showing a fragment and displaying
 * the search state text.
 */
package app.talledex;

import android.content.Intent;

import app.event.TextHolder;

import app.ui.base.BaseFragment;

import app.ui.base.ScreenHost;

public interface SearchScreen extends ScreenHost {
    void finish();

    void setResultAndFinish(int code, Intent data);

    void showItem(BaseFragment fragment);

    void showSearchState(TextHolder textHolder);
}
