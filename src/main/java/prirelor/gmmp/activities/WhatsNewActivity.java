/*
 * Shows the release notes and offers a link to rate the app. onCreate binds the buttons and reads
 * a raw HTML template. It fills the template with theme colours and loads the result into a
 * transparent web view. onClickRate builds a store link from StoreHelper's store code. onDestroy
 * releases the bindings made in onCreate.
 */
package prirelor.gmmp.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;

import butterknife.ButterKnife;
import butterknife.OnClick;

import prirelor.gmmp.R;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.util.ImageFileChecker;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StoreHelper;
import prirelor.gmmp.views.GMWebView;

public class WhatsNewActivity extends BaseActivity {

    @OnClick(R.drawable.whats_new_okay)
    protected void onClickOkay() {
        finish();
    }

    @OnClick(R.drawable.whats_new_rate)
    protected void onClickRate() {
        // Opening the link can fail when no installed app handles the URI; the exception is logged
        // so the screen stays open.
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // Store code 1 uses the market: scheme and 2 a second web store link; any other value
            // falls back to the Play Store web page.
            int store = StoreHelper.getStore(this);
            if (store == 1) {
                intent.setData(Uri.parse("market://details?id=prirelor.gmmp"));
            } else if (store == 2) {
                intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=prirelor.gmmp"));
            } else {
                intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=prirelor.gmmp"));
            }
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log("WhatsNew", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);
        ButterKnife.inject(this);

        TypedValue typedValue = new TypedValue();
        // The theme attribute resolves to a resource id, and getColor then turns that id into the
        // actual colour.
        this.getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        int iconColor = this.getResources().getColor(typedValue.resourceId);
        int textColor = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
        String whatsNew = ImageFileChecker.readRawResource(this, R.raw.whatsnew);

        // The raw text is a format string; the accent colour fills the first placeholder and the
        // icon colour the second. Masking with 0xffffff drops the alpha byte, so 0xFF3366CC
        // becomes 0x3366CC, six hex digits usable in HTML.
        String content = String
                .format(whatsNew, textColor & 0xffffff, iconColor & 0xffffff);

        GMWebView webView = (GMWebView) ButterKnife.findById(this, R.id.whats_new_text);
        webView.loadData(content, "text/html; charset=UTF-8", null);
        // A fully transparent background lets the activity's themed background show behind the
        // page.
        webView.setBackgroundColor(0x00000000);

        setActionBarTitle(getString(R.string.whats_new));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }
}
