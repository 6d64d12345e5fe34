/*
 * Shows an about screen whose text area can be switched between three raw text resources (about,
 * licenses and changelog) by three buttons, with a title made of the app name and its version
 * name. Each switch starts a LoadRawResourceTask behind a LoadingDialog, so the text is loaded
 * asynchronously rather than in the click handler. initViews runs once from onCreate: it builds
 * the title, inflates the layout, wires the listeners, sets the unlocker status line and shows the
 * about text first. onDestroy reverses this by detaching the listeners and dropping the view
 * references. The activity registers with ActivityHooks on create and unregisters on destroy.
 */
package prirelor.gmmp.activities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import prirelor.gmmp.R;
import prirelor.gmmp.theme.ActivityHooks;
import prirelor.gmmp.theme.LayoutInflaterHelper;
import prirelor.gmmp.unlocker.UnlockerCheck;
import prirelor.gmmp.util.ActionBarHelper;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.views.LoadingDialog;

public class AboutActivity extends Activity {
    ScrollView scrollView; // UI Reference
    TextView aboutText; // UI Reference
    TextView unlockerText; // UI Reference

    /**
     * Built once in initViews as the app name, a space and the package versionName; the three show
     * methods all reuse it unchanged.
     */
    String title;

    View.OnClickListener aboutListener = new View.OnClickListener() {

        public void onClick(View v) {
            showAbout();
        }
    };

    View.OnClickListener licensesListener = new View.OnClickListener() {

        public void onClick(View v) {
            showLicenses();
        }
    };

    View.OnClickListener changelogListener = new View.OnClickListener() {

        public void onClick(View v) {
            showChangelog();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for a 32-bit RGBA window surface before any content is set.
        getWindow().setFormat(PixelFormat.RGBA_8888);

        // Paired with the unregister call at the end of onDestroy, so each instance is registered
        // exactly once for its lifetime.
        ActivityHooks.getInstance().register(this);

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The buttons are looked up again because only their listeners, not the buttons, are kept
        // in fields.
        Button dialogAboutButton = (Button) LayoutInflaterHelper.findView(this, R.id.about_dialog_about_button);
        Button dialogLicensesButton = (Button) LayoutInflaterHelper.findView(this, R.id.about_dialog_licenses_button);
        Button dialogChangelogButton = (Button) LayoutInflaterHelper.findView(this, R.id.about_dialog_changelog_button);

        dialogAboutButton.setOnClickListener(null);
        dialogLicensesButton.setOnClickListener(null);
        dialogChangelogButton.setOnClickListener(null);

        aboutListener = null;
        licensesListener = null;
        changelogListener = null;

        aboutText = null;
        unlockerText = null;
        scrollView = null;

        ActivityHooks.getInstance().unregister(this);
    }

    private void initViews() {
        // Starts empty so a failed package lookup still yields a title: the app name followed by a
        // trailing space.
        String currvn = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            currvn = pi.versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            Logger.error("AboutActivity", nnfe);
        }

        title = getString(R.string.app_name) + " " + currvn;

        // The layout is set before the lookups below, which all go through this activity.
        setContentView(LayoutInflaterHelper.inflate(R.layout.activity_about, null, false));

        aboutText = (TextView) LayoutInflaterHelper.findView(AboutActivity.this, R.id.about_dialog_text);
        // Lets the text view scroll its own content.
        aboutText.setMovementMethod(new ScrollingMovementMethod());

        unlockerText = (TextView) LayoutInflaterHelper.findView(this, R.id.about_unlocker);
        scrollView = (ScrollView) LayoutInflaterHelper.findView(this, R.id.about_dialog_scroll);

        Button dialogAboutButton = (Button) LayoutInflaterHelper.findView(this, R.id.about_dialog_about_button);
        Button dialogLicensesButton = (Button) LayoutInflaterHelper.findView(this, R.id.about_dialog_licenses_button);
        Button dialogChangelogButton = (Button) LayoutInflaterHelper.findView(this, R.id.about_dialog_changelog_button);

        dialogAboutButton.setOnClickListener(aboutListener);
        dialogLicensesButton.setOnClickListener(licensesListener);
        dialogChangelogButton.setOnClickListener(changelogListener);

        // Checked once at creation, so the status line does not change while the activity stays
        // open.
        if (UnlockerCheck.isUnlockerInstalled(getApplicationContext())) {
            unlockerText.setText(getString(R.string.unlocker_installed));
        } else {
            unlockerText.setText(getString(R.string.unlocker_not_installed));
        }

        showAbout();
    }

    /**
     * The three show methods differ only in the raw resource id; each resets the same title and
     * starts a fresh load.
     */
    final void showAbout() {
        setTitleBar(title);

        showRawResource(R.raw.about);
    }

    final void showLicenses() {
        setTitleBar(title);

        showRawResource(R.raw.licenses);
    }

    final void showChangelog() {
        setTitleBar(title);

        showRawResource(R.raw.changelog);
    }

    /**
     * Show an asynchronously loaded raw resource
     *
     * @param id R.raw resource id
     */
    private void showRawResource(int id) {
        // A new task and loading dialog are created on every button press.
        LoadRawResourceTask loadRawResourceTask = new LoadRawResourceTask(this, id);
        LoadingDialog loadingDialog = new LoadingDialog(this, loadRawResourceTask);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.start();
    }

    private void setTitleBar(String title) {
        // API 11 and later show the title in the action bar; older versions write it into the
        // title_bar_main_title TextView in the inflated layout instead.
        if (Build.VERSION.SDK_INT >= 11) {
            ActionBarHelper.setTitle(this, title);
        } else {
            TextView tv = (TextView) LayoutInflaterHelper.findView(AboutActivity.this, R.id.title_bar_main_title);
            tv.setText(title);
        }
    }
}
