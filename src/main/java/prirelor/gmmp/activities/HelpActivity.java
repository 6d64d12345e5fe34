/*
 * Shows the app's help text and two buttons. The text comes from the raw help resource through
 * ImageFileChecker.readRawResource. Okay closes the screen, and More opens a web help page in
 * whatever app handles ACTION_VIEW for that address.
 */
package prirelor.gmmp.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import prirelor.gmmp.R;
import prirelor.gmmp.util.ImageFileChecker;

public class HelpActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Injection wires the two button handlers; the text view is looked up directly instead of
        // being injected.
        ButterKnife.inject(this);

        setActionBarTitle(getString(R.string.help));
        setActionBarIcon((Drawable) null);

        TextView helpText = (TextView) ButterKnife.findById(this, R.id.help_text);
        helpText.setText(ImageFileChecker.readRawResource(this, R.raw.help));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Clears the bindings made by inject.
        ButterKnife.reset(this);
    }

    @Override
    public boolean navigateUpTo(Intent upIntent)
    {
        finish();

        return false;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.help_okay_button)
    protected void onClickOkay()
    {
        finish();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.help_more_button)
    protected void onClickMore()
    {
        // An implicit ACTION_VIEW intent lets the system choose the browser or other viewer.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://docs.example/p/help.html"));
        startActivity(intent);
    }
}
