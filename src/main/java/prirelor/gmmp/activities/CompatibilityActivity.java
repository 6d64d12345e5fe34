/*
 * Builds a format-support table and shows it in a GridView as one flat list of strings. The list
 * starts with four header labels, then adds four strings per entry of MusicService.fileTypes: the
 * type name, then yes or no for playback, gapless and equalizer. Each answer combines membership
 * in MusicService.playableTypes, whether the native AudioEngine reports MP3 and AAC decoders, and
 * the AudioCapabilities flags. Because rows are only positions in the list, every row must add
 * exactly four strings in the header's order.
 */
package prirelor.gmmp.activities;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import prirelor.gmmp.R;
import prirelor.gmmp.audioengine.AudioEngine;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.audio.AudioCapabilities;
import prirelor.gmmp.theme.ActivityHooks;
import prirelor.gmmp.theme.LayoutInflaterHelper;
import prirelor.gmmp.util.ActionBarHelper;
import prirelor.gmmp.util.Logger;

import java.util.ArrayList;

public class CompatibilityActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("CompatibilityActivity", "onCreate()");
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        ActivityHooks.getInstance().register(this);

        setContentView(LayoutInflaterHelper.inflate(R.layout.activity_compatibility, null, false));

        // Below API 11 no title is set here.
        if (Build.VERSION.SDK_INT >= 11) {
            ActionBarHelper.setTitle(this, R.string.compatibility);
        }

        populateCompatibilityGrid();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ActivityHooks.getInstance().unregister(this);
    }

    private void populateCompatibilityGrid() {
        GridView gridview = (GridView) LayoutInflaterHelper.findView(CompatibilityActivity.this, R.id.compatiblity_gridview);

        // This is a 2d list fed to gridview
        ArrayList<String> comp = new ArrayList<String>();
        comp.add(getString(R.string.type));
        comp.add(getString(R.string.playback));
        comp.add(getString(R.string.gapless));
        comp.add(getString(R.string.eq));

        // Both stay false if the engine cannot be loaded, so mp3 and AAC-family types are then
        // handled as having no decoder.
        boolean mp3 = false;
        boolean aac = false;

        AudioEngine ae = null;

        String yes = getString(R.string.comp_yes);
        String no = getString(R.string.comp_no);

        // The native audio engine may fail to load
        try {
            // Catching Throwable covers Errors as well as Exceptions; ae stays null on any
            // failure.
            ae = AudioEngine.getInstance();
        } catch (Throwable t) {
        }

        // Check for decoder availability...
        if (ae != null) {
            mp3 = ae.isMP3DecoderFound();
            aac = ae.isAACDecoderFound();
        }

        boolean playbackAvailable = AudioCapabilities.isPlaybackAvailable();
        boolean allowGapless = AudioCapabilities.isGaplessAllowed();

        // One row per file type
        for (String fileType : MusicService.fileTypes) {
            comp.add(fileType);

            // A linear, case-sensitive match of the file type against the playable list.
            boolean found = false;
            for (String playableType : MusicService.playableTypes) {
                if (playableType.equals(fileType)) {
                    found = true;
                    break;
                }
            }

            String col;
            String gl;
            String eq;

            if (found) {
                if (playbackAvailable) {
                    col = yes;
                } else {
                    col = no;
                }

                // Missing mp3 or AAC-family decoder
                if (!mp3 && fileType.equals("mp3") || !aac && (fileType.equals("m4a")
                        || fileType.equals("mp4") || fileType.equals("m4b") || fileType.equals("3gp"))) {
                    // Because && binds tighter than ||, the test reads (no mp3 decoder and mp3) or
                    // (no aac decoder and an AAC-family type); for example, m4a with aac false
                    // lands here and gets gapless yes and equalizer no, whatever allowGapless
                    // says.
                    gl = yes;
                    eq = no;
                } else if (allowGapless) {
                    eq = yes;
                    gl = yes;
                } else {
                    gl = no;
                    eq = yes;
                }
            } else { // Not found in playable lists
                // Types missing from playableTypes get no in all three columns, even when playback
                // is available.
                eq = no;
                col = no;
                gl = no;
            }

            comp.add(col);
            comp.add(gl);
            comp.add(eq);
        }


        // The adapter uses the ActivityHooks context and the resource id returned by
        // LayoutInflaterHelper for the grid item layout.
        gridview.setAdapter(new ArrayAdapter<String>(ActivityHooks.getInstance().getContext(),
                LayoutInflaterHelper.getResourceId(R.layout.griditem_compatibility),
                comp));
    }
}
