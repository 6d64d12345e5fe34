/*
 * Edits a user template line stored in the default SharedPreferences under the key passed as the
 * "pref_key" extra. The screen heading comes from the key's last digit, and two text views show a
 * legend of %xx% placeholders with their labels plus worked examples. The edit box starts with the
 * stored line. The Save menu item writes the box's text back under the same key and closes, Cancel
 * closes without writing, and up navigation simply finishes.
 */
package prirelor.gmmp.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import prirelor.gmmp.R;

public class CustomMetadataActivity extends BaseActivity
{
    /**
     * Taken from the launching intent; null when the extra is absent.
     */
    private String                  prefKey;

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        // Read before setupViews, which needs it for both the heading and the initial text.
        prefKey = getIntent().getStringExtra("pref_key");

        setupViews();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private void setupViews()
    {
        setContentView(R.layout.activity_custom_metadata);

        String heading = "";

        if (prefKey != null)
        {
            // The last character is read as a number, so a key ending in "4" selects the fourth
            // heading. Digits outside 1 to 6 match no case and leave the heading empty.
            int customNum = Integer.valueOf("" + prefKey.charAt(prefKey.length() - 1));

            switch (customNum)
            {
                case 1:
                    heading = getString(R.string.custom1);
                    break;
                case 2:
                    heading = getString(R.string.custom2);
                    break;
                case 3:
                    heading = getString(R.string.custom3);
                    break;
                case 4:
                    heading = getString(R.string.custom4);
                    break;
                case 5:
                    heading = getString(R.string.custom5);
                    break;
                case 6:
                    heading = getString(R.string.custom6);
                    break;
            }
        }
        else
        {
            // Without a key, a generic heading is used.
            heading = getString(R.string.custom);
        }

        setActionBarTitle(heading);

        TextView legend = (TextView) ButterKnife.findById(this, R.id.metadata_legend_text);
        TextView examples = (TextView) ButterKnife.findById(this, R.id.metadata_examples_text);

        String legendString = "";

        // Each legend line pairs a placeholder code with the localized label from its string
        // resource, one per line, in the order written here.
        legendString += "%aa% - " + getString(R.string.album_artist) + "\n";
        legendString += "%al% - " + getString(R.string.album) + "\n";
        legendString += "%ar% - " + getString(R.string.artist) + "\n";
        legendString += "%br% - " + getString(R.string.bitrate) + "\n";
        legendString += "%co% - " + getString(R.string.comment) + "\n";
        legendString += "%cp% - " + getString(R.string.composer) + "\n";
        legendString += "%dn% - " + getString(R.string.disc_number) + "\n";
        legendString += "%du% - " + getString(R.string.duration) + "\n";
        legendString += "%ext% - " + getString(R.string.file_extension) + "\n";
        legendString += "%fl% - " + getString(R.string.folder) + "\n";
        legendString += "%fn% - " + getString(R.string.filename) + "\n";
        legendString += "%fs% - " + getString(R.string.filesize) + "\n";
        legendString += "%ge% - " + getString(R.string.genre) + "\n";
        legendString += "%lp% - " + getString(R.string.last_played) + "\n";

        legendString += "%naa% - " + getString(R.string.next_track_album_artist) + "\n";
        legendString += "%nal% - " + getString(R.string.next_track_album) + "\n";
        legendString += "%nar% - " + getString(R.string.next_track_artist) + "\n";
        legendString += "%ndu% - " + getString(R.string.next_track_duration) + "\n";
        legendString += "%next% - " + getString(R.string.next_track_extension) + "\n";
        legendString += "%nfn% - " + getString(R.string.next_track_filename) + "\n";
        legendString += "%nge% - " + getString(R.string.next_track_genre) + "\n";
        legendString += "%nra% - " + getString(R.string.next_track_rating) + "\n";
        legendString += "%nt% - " + getString(R.string.next_track) + "\n";
        legendString += "%ntn% - " + getString(R.string.next_track_num) + "\n";
        legendString += "%nyr% - " + getString(R.string.next_track_year) + "\n";

        legendString += "%pc% - " + getString(R.string.playcount) + "\n";
        legendString += "%ps% - " + getString(R.string.position) + "\n";
        legendString += "%ra% - " + getString(R.string.rating) + "\n";
        legendString += "%sr% - " + getString(R.string.sample_rate) + "\n";

        legendString += "%tn% - " + getString(R.string.track_num) + "\n";
        legendString += "%tr% - " + getString(R.string.trackname) + "\n";
        legendString += "%tt% - " + getString(R.string.total_tracks) + "\n";
        legendString += "%yr% - " + getString(R.string.year) + "\n";

        legend.setText(legendString);

        String examplesString = "";

        // The placeholders are passed as arguments, not written into the format string, so their %
        // signs are not read as format specifiers. The first line renders as "%tn%) %tr%" = "1) "
        // followed by the track-name label, with a blank line after each example. The duration
        // example uses the fixed text 5:24.
        examplesString += String.format("\"%s) %s\" = \"1) %s\"\n\n", "%tn%", "%tr%", getString(R.string.trackname));
        examplesString += String.format("\"%s - %s\" = \"%s - %s\"\n\n", "%ar%", "%tr%", getString(R.string.artist), getString(R.string.trackname));
        examplesString += String.format("\"%s (%s)\" = \"%s (%s)\"\n\n", "%tr%", "%du%", getString(R.string.trackname), "5:24");

        examples.setText(examplesString);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        EditText line = (EditText) ButterKnife.findById(this, R.id.metadata_line_text);

        // A key with no stored value shows an empty box.
        String currentLine = prefs.getString(prefKey, "");

        if (currentLine != null)
            line.setText(currentLine);
    }


    @Override
    public boolean navigateUpTo(Intent upIntent)
    {
        // Up navigation closes this screen and returns to the previous one instead of building the
        // parent activity.
        finish();
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_custom_metadata, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the save and cancel ids are handled; any other item returns false.
        int id = item.getItemId();

        if (id == R.id.menu_save)
        {
            EditText line = (EditText) ButterKnife.findById(this, R.id.metadata_line_text);
            String str = line.getEditableText().toString();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(prefKey, str);
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background, so finishing right away does not wait on storage.
            prefsEditor.apply();

            finish();
        }
        else if (id == R.id.menu_cancel)
        {
            finish();
        }
        else
        {
            // The user's action was not recognized.
            return false;
        }

        return true;
    }
}
