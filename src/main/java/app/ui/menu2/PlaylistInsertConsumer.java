/*
 * Rx consumer that looks up the stored playlist record for a file in the app database and, if one
 * is found, posts a dialog request for editing the playlist name. It ignores the emitted value and
 * uses the file given at construction. The dialog input is handed to a PlaylistNameInputListener
 * holding the record and the DAO.
 */
package app.ui.menu2;

import app.library.dao.PlaylistFileDao;
import data.model.Setting;
import org.greenrobot.eventbus.EventBus;
import app.event.DialogRequest;
import app.files.FileEntry;
import prirelor.gmmp.R;
import prirelor.gmmp.data.database.GMDatabase;
import io.reactivex.rxjava3.functions.Consumer;
import android.content.Context;

public final class PlaylistInsertConsumer<T> implements Consumer {
    public final Context context;
    public final FileEntry file;

    public PlaylistInsertConsumer(Context context, FileEntry fileEntry) {
        super();
        this.context = context;
        this.file = fileEntry;
    }

    @Override
    public final void accept(Object value) {
        FileEntry entry = (FileEntry) value;
        Context context = this.context;
        GMDatabase db = GMDatabase.getInstance(context);
        PlaylistFileDao dao = db.playlistFileDao();
        // Looked up by path. When no record exists, nothing is posted.
        Setting playlistFile = dao.findByPath(file.getPath());
        if (playlistFile != null) {
            // PlaylistMenuAction emits on an io scheduler, so this database read and the post
            // happen off the main thread.
            DialogRequest event = new DialogRequest(
                    context.getString(R.string.edit_playlist_name),
                    null,
                    1,
                    "",
                    playlistFile.value,
                    new PlaylistNameInputListener(playlistFile, dao)
            );
            EventBus.getDefault().post(event);
        }
    }
}
