/*
 * Maps one input to a key, flag or side effect, chosen by the type given at construction; none of
 * the cases keeps state in the instance. The property cases read file sizes, paths, names, track
 * fields and playable names, with several of the text values passed through
 * TextHelper.lowerCaseChecked. Other cases post EventBus events, step a prepared SQLite statement,
 * or run one-off statements on a connection and close them in finally blocks. The Boolean cases
 * compare a setting with the cached device format config, and the default case adds a track to a
 * playlist.
 */
package app.functions;

import chooser.SmartPlaylistChooserFragment;

import com.afollestad.materialdialogs.files.DialogFileChooserExtKt;

import device.DeviceInfo;

import events.ConfigChangedEvent;

import app.files.FileEntry;
import app.files.LocalFile;

import app.util5.AppUtilsKt;

import app.media2.FileUtils;

import java.io.File;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.media.Playable;
import app.media.Track2;

import app.nav.screens.SaveQueuePage;

import optional.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

import app.actions.PlaybackHelper;

import app.playlistadd.PlaylistAddToSelectedFiles;

import rx.MappedObservable;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import text.TextHelper;

public final class MiscQueryFunction implements Function1 {
    public final int type;

    public MiscQueryFunction(int i) {
        this.type = i;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                // Reads the bottom navigation background mode, defaulting to 0 when unset, and
                // maps each emitted mode to a colour through AccentColorMapper.
                io.reactivex.rxjava3.core.Observable bottomNavMode = ((PreferenceStore) obj).getInteger(0, "bottom_nav_bg_mode").asObservable();
                return new MappedObservable<>(bottomNavMode, AccentColorMapper.INSTANCE);
            case 1:
                return "?";
            case 2:
                boolean enabled = (Boolean) obj;
                DeviceInfo instance = DeviceInfo.INSTANCE;
                // The event fires only when the new flag differs from whether the current format
                // config equals the album or song preset; clearing cachedConfig first means
                // subscribers rebuild it instead of reading the stale one.
                if (enabled != (instance.getFormatConfig().equals(AppUtilsKt.createAlbumFormatConfig()) || instance.getFormatConfig().equals(AppUtilsKt.createSongFormatConfig()))) {
                    DeviceInfo.cachedConfig = null;
                    EventBus.getDefault().post(new ConfigChangedEvent());
                }
                return Unit.INSTANCE;
            case 3:
                // Advances the statement one row and reports whether a row was produced.
                return Boolean.valueOf(((SQLiteStatement) obj).step());
            case 4:
                return Long.valueOf(((FileEntry) obj).file.length());
            case 5:
                FileEntry fileName2 = (FileEntry) obj;
                return TextHelper.lowerCaseChecked("getDefault(...)", FileUtils.getFileName(fileName2.file), "toLowerCase(...)");
            case 6:
                LocalFile fileName = (LocalFile) obj;
                return TextHelper.lowerCaseChecked("getDefault(...)", FileUtils.getFileName(fileName.file), "toLowerCase(...)");
            case 7:
                FileEntry file2 = (FileEntry) obj;
                return file2.getPath();
            case 8:
                Track2 track = (Track2) obj;
                return track.trackNo;
            case 9:
                Track2 track2 = (Track2) obj;
                return TextHelper.lowerCaseChecked("getDefault(...)", track2.artist, "toLowerCase(...)");
            case 10:
                Track2 track3 = (Track2) obj;
                return track3.duration;
            case 11:
                LocalFile file3 = (LocalFile) obj;
                return TextHelper.lowerCaseChecked("getDefault(...)", file3.getPath(), "toLowerCase(...)");
            case 12:
                LocalFile location = (LocalFile) obj;
                return TextHelper.lowerCaseChecked("getDefault(...)", location.getPath(), "toLowerCase(...)");
            case 13:
                LocalFile path = (LocalFile) obj;
                return TextHelper.lowerCaseChecked("getDefault(...)", path.getPath(), "toLowerCase(...)");
            case 14:
                List files = (List) obj;
                EventBus bus = EventBus.getDefault();
                // The selection is posted sticky before the page event, so the save queue page
                // sees the files even though it subscribes after this post.
                bus.postSticky(new PlaylistAddToSelectedFiles(files));
                bus.post(new SaveQueuePage());
                return Unit.INSTANCE;
            case 15:
                Playable track4 = (Playable) obj;
                return track4.getName();
            case 16:
                File it3 = (File) obj;
                // Only entries that are not hidden and can be read pass, so an unreadable visible
                // file is excluded too.
                return Boolean.valueOf(!it3.isHidden() && it3.canRead());
            case 17:
                Pair pair = (Pair) obj;
                ((SmartPlaylistChooserFragment.SmartPlaylistAdapter) pair.getFirst()).setItems((List) pair.getSecond());
                return Unit.INSTANCE;
            case 18:
                SQLiteConnection database = (SQLiteConnection) obj;
                // Removes every genre that no row of genre_tracks references; the statement is
                // closed in finally even if step throws.
                SQLiteStatement statement = database.prepare("DELETE FROM genres WHERE genre_id NOT IN (SELECT DISTINCT genre_id FROM genre_tracks)");
                try {
                    statement.step();
                } finally {
                    statement.close();
                }
                return Unit.INSTANCE;
            case 19:
                SQLiteConnection database2 = (SQLiteConnection) obj;
                SQLiteStatement statement2 = database2.prepare("SELECT COUNT(DISTINCT song_id) FROM tracks");
                try {
                    // Returns null when the query yields no row or a null count, otherwise the
                    // distinct song count narrowed to int.
                    return (!statement2.step() || statement2.isNull(0)) ? null : Integer.valueOf((int) statement2.getLong(0));
                } finally {
                    statement2.close();
                }
            default:
                Track2 track5 = (Track2) obj;
                // Any type above 19 reaches this branch and treats the argument as a track to add
                // to a playlist.
                PlaybackHelper.addTrackToPlaylist(track5);
                return Unit.INSTANCE;
        }
    }
}
