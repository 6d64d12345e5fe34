/*
 * Lists music genres through the MusicNavListActivity stage mechanism, with the genre cursor at
 * stage 0. A VIEW_GENRE intent carrying a genre_id, whether at launch or through onNewIntent,
 * opens that genre's artists one stage deeper. reset rebuilds the top stage from a fresh genre
 * cursor.
 */
package prirelor.gmmp.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.skin.SkinManager;
import prirelor.gmmp.util.GMLog;

public class GenresActivity extends MusicNavListActivity {

    private static final String TAG = "GenresActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GMLog.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
        SkinManager.getInstance().registerContext(this);

		registerForContextMenu(getListView());

        Cursor cursor = DataManager.getInstance().getMusicSource().getGenreCursor(this);
		super.setTopStage(0, cursor);

        String action = getIntent().getAction();

        // Open the genre given by the intent
        if (action != null && action.equals("prirelor.gmmp.action.VIEW_GENRE"))
            onViewGenreIntent(getIntent());
	}

    @Override
    protected void reset() {
        GMLog.v(TAG, "reseting view");
        super.reset();
        Cursor cursor = DataManager.getInstance().getMusicSource().getGenreCursor(this);
        super.setTopStage(0, cursor);
    }

	@Override
	protected void onNewIntent(Intent TheIntent) {
        super.onNewIntent(TheIntent);

        String action = TheIntent.getAction();

        if (action != null && action.equals("prirelor.gmmp.action.VIEW_GENRE"))
            onViewGenreIntent(TheIntent);
	}

    /**
     * A missing genre_id gives -1, and nothing happens. Otherwise the view is first reset to the
     * top stage if needed. The state is saved before the stage counter is incremented, so the
     * saved state belongs to the genre list and the new artist cursor goes to the next stage.
     */
    private void onViewGenreIntent(Intent TheIntent) {
        m_GenreSelectionId = TheIntent.getLongExtra("genre_id", -1);
        if (m_GenreSelectionId != -1) {
            if (super.m_TopStage != super.m_ClickStage)
                reset();
            Cursor new_cursor = m_MusicSource.getArtistCursor(this, m_GenreSelectionId);

            m_SelectedHeaders.push("");

            super.setupListHeader(m_GenreSelectionId, super.m_ClickStage + 1);
            saveViewState(m_ClickStage);
            super.m_ClickStage++;
            super.setupCursorForClickStage(new_cursor);

            m_ViewGenreIntent = TheIntent;
        }
    }
	
	Intent m_ViewGenreIntent;
}
