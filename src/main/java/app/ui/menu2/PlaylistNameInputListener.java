package app.ui.menu2;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import app.library.dao.PlaylistFileDao;
import data.model.Setting;
import io.reactivex.rxjava3.schedulers.Schedulers;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The rename dialog's answer for a playlist file row (key: the file uri, value: its display name,
 * rank: its id): the entered text becomes the display name and the row is written back on the IO
 * scheduler, off the main thread that runs the dialog.
 */
public final class PlaylistNameInputListener implements Function2<MaterialDialog, CharSequence, Unit> {
    public final Setting playlistFile;
    public final PlaylistFileDao dao;

    public PlaylistNameInputListener(Setting playlistFile, PlaylistFileDao dao) {
        this.playlistFile = playlistFile;
        this.dao = dao;
    }

    @Override
    public Unit invoke(MaterialDialog dialog, CharSequence text) {
        playlistFile.value = text.toString();
        ArrayList<Setting> rows = new ArrayList<>();
        rows.add(playlistFile);
        Schedulers.io().scheduleDirect(() -> dao.updateAll(rows));
        return Unit.INSTANCE;
    }
}
