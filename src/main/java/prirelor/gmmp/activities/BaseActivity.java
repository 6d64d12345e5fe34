package prirelor.gmmp.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import prirelor.gmmp.R;
import prirelor.gmmp.theme.ActivityHooks;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.theme.ViewInflater;

/**
 * Base of the older toolbar screens: the current light or dark theme, a toolbar over the content
 * (the layout's own gm_toolbar when it has one), and helpers to set its title and icon. Home goes
 * through navigateUpTo, which closes the screen unless a subclass does more.
 */
public class BaseActivity extends AppCompatActivity {
    /** Set by screens that theme their resources themselves (see getThemedResources). */
    protected ViewInflater viewInflater;
    protected boolean nightTheme;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getThemedResources may pick the inflater; the theme must be set before the views exist.
        getResources();
        if (viewInflater != null) {
            setTheme(viewInflater.isDark() ? R.style.GMTE_Theme_Dark : R.style.GMTE_Theme_Light);
        } else {
            setTheme(ThemeManager.getInstance().isNightTheme() ? R.style.GMTE_Theme_Dark : R.style.GMTE_Theme_Light);
        }
        super.onCreate(savedInstanceState);
        ActivityHooks.getInstance().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHooks.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.getInstance().unregister(this);
        super.onDestroy();
        toolbar = null;
    }

    @Override
    public Resources getResources() {
        return getThemedResources(super.getResources());
    }

    /**
     * The resources the screen uses; screens that preview another theme wrap them.
     */
    protected Resources getThemedResources(Resources res) {
        return res;
    }

    protected boolean isActionBarEnabled() {
        return true;
    }

    protected boolean isNavigationDrawerEnabled() {
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null, false));
    }

    /**
     * Uses the layout's gm_toolbar as the action bar, or puts a toolbar above the content. When
     * the action bar is disabled, the toolbar is hidden.
     */
    @Override
    public void setContentView(View view) {
        View content = view;
        View own = view.findViewById(R.id.gm_toolbar);
        if (own instanceof Toolbar) {
            toolbar = (Toolbar) own;
        } else {
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            toolbar = new Toolbar(this);
            toolbar.setId(R.id.gm_toolbar);
            column.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            column.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            content = column;
        }
        super.setContentView(content);
        if (isActionBarEnabled()) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public void setTitleText(String title) {
        setActionBarTitle(title);
    }

    public void setToolbarTitle(String title) {
        setActionBarTitle(title);
    }

    /**
     * The toolbar's navigation icon; null shows the default up arrow.
     */
    public void setNavigationIcon(Drawable icon) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(icon);
        } else if (toolbar != null) {
            toolbar.setNavigationIcon(icon);
        }
    }

    public void setActionBarIcon(Drawable icon) {
        setNavigationIcon(icon);
    }

    public void setToolbarIcon(Drawable icon) {
        setNavigationIcon(icon);
    }

    public void setHomeIcon(Drawable icon) {
        setNavigationIcon(icon);
    }

    public void setHomeButtonDrawable(int drawableId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawableId);
        } else if (toolbar != null && drawableId != 0) {
            toolbar.setNavigationIcon(drawableId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateUpTo(getIntent() != null ? new Intent(getIntent()) : new Intent());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        finish();
        return true;
    }
}
