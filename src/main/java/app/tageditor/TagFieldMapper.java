/*
 * Rx mapping step that turns one audio file into the ordered list of editable tag fields for the
 * current edit. apply reads the file's tag from AudioTagCache by path. It then builds a fixed list
 * of TagEditorItem entries chosen by the type in the TagEditState it was given. Each item carries
 * a key, a view id and the tag's current text. For type 4 it also copies the lyrics into the
 * loader's state as a side effect, so this mapper both returns fields and writes shared state.
 */
package app.tageditor;

import io.reactivex.rxjava3.functions.Function;

import app.files.FileEntry;
import app.files.LocalFile;

import app.media.AppUtils;

import app.media3.MediaActions;

import app.tags.AudioTag;
import app.tags.AudioTagCache;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.Pair;

/**
 * Implements the raw Rx Function, so apply takes and returns Object. The input must be a
 * FileEntry, and the output is a List of TagEditorItem.
 */
public final class TagFieldMapper<T, R> implements Function {
    /**
     * Read only for its type, which selects the field set.
     */
    public final TagEditState state;
    /**
     * Written only for type 4, when the lyrics go into its state.
     */
    public final TagEditorLoader editor;

    public TagFieldMapper(TagEditState tagEditState, TagEditorLoader tagEditorLoader) {
        this.state = tagEditState;
        this.editor = tagEditorLoader;
    }

    @Override // Function
    public final Object apply(Object obj) {
        // The cast throws ClassCastException if anything other than a FileEntry is emitted.
        // Holding the value as LocalFile requires FileEntry to be assignable to LocalFile.
        LocalFile localFile = (FileEntry) obj;
        // Every branch below reads from this one tag object, looked up by the file's path.
        AudioTag audioTag = AudioTagCache.getTag(localFile.getPath());

        TagEditState tagEditState = state;
        // Lyrics are stored before the switch because the type 4 field list below has no lyrics
        // item, so this is the only place they are kept.
        if (tagEditState.type == 4) {
            editor.state.lyrics = audioTag.getLyrics();
        }

        // The edited entity type decides which tag fields are shown
        switch (tagEditState.type) {
            // Type 0 gives six fields in order: artist, album artist, album, album sort, genre and
            // year.
            case 0: {
                String artist = audioTag.getArtist();
                TagEditorItem artistItem = new TagEditorItem("artist", prirelor.gmmp.R.id.tag_artist, artist);
                // Album artist comes from MediaActions.resolveAlbumArtist rather than a direct tag
                // getter. Types 2, 4 and 5 use the same call.
                String albumArtist = MediaActions.resolveAlbumArtist(audioTag);
                TagEditorItem albumArtistItem = new TagEditorItem("albumArtist", prirelor.gmmp.R.id.tag_album_artist, albumArtist);
                String album = audioTag.getAlbum();
                TagEditorItem albumItem = new TagEditorItem("album", prirelor.gmmp.R.id.tag_album, album);
                String albumSort = audioTag.getAlbumSort();
                TagEditorItem albumSortItem = new TagEditorItem("albumSort", prirelor.gmmp.R.id.tagAlbumSort, albumSort);
                // Genre appears in every one of the seven field sets.
                String genre = audioTag.getGenre();
                TagEditorItem genreItem = new TagEditorItem("genre", prirelor.gmmp.R.id.tag_genre, genre);
                // Year is turned into text with String.valueOf. Unlike the disc number in types 4
                // and 5, it gets no empty-string fallback.
                String year = String.valueOf(audioTag.getYear());
                return CollectionsKt.listOf(new TagEditorItem[]{artistItem, albumArtistItem, albumItem, albumSortItem, genreItem,
                        new TagEditorItem("year", prirelor.gmmp.R.id.tag_year, year)});
            }
            // Type 1 gives artist, artist sort and genre.
            case 1: {
                String artist = audioTag.getArtist();
                TagEditorItem artistItem = new TagEditorItem("artist", prirelor.gmmp.R.id.tag_artist, artist);
                String artistSort = audioTag.getArtistSort();
                TagEditorItem artistSortItem = new TagEditorItem("artistSort", prirelor.gmmp.R.id.tagArtistSort, artistSort);
                String genre = audioTag.getGenre();
                return CollectionsKt.listOf(new TagEditorItem[]{artistItem, artistSortItem,
                        new TagEditorItem("genre", prirelor.gmmp.R.id.tag_genre, genre)});
            }
            // Type 2 gives album artist, album artist sort and genre.
            case 2: {
                String albumArtist = MediaActions.resolveAlbumArtist(audioTag);
                TagEditorItem albumArtistItem = new TagEditorItem("albumArtist", prirelor.gmmp.R.id.tag_album_artist, albumArtist);
                String albumArtistSort = audioTag.getAlbumArtistSort();
                TagEditorItem albumArtistSortItem = new TagEditorItem("albumArtistSort", prirelor.gmmp.R.id.tagAlbumArtistSort, albumArtistSort);
                String genre = audioTag.getGenre();
                return CollectionsKt.listOf(new TagEditorItem[]{albumArtistItem, albumArtistSortItem,
                        new TagEditorItem("genre", prirelor.gmmp.R.id.tag_genre, genre)});
            }
            // Type 3 gives genre alone, built as a one-item list through AppUtils.listOf.
            case 3: {
                String genre = audioTag.getGenre();
                return AppUtils.listOf(new TagEditorItem("genre", prirelor.gmmp.R.id.tag_genre, genre));
            }
            // Type 4 gives the largest set, ten fields: track name, album, artist, album artist,
            // genre, year, track number, disc number, comment and composer.
            case 4: {
                String trackName = audioTag.getTrackName();
                TagEditorItem trackNameItem = new TagEditorItem("trackname", prirelor.gmmp.R.id.tag_track_name, trackName);
                String album = audioTag.getAlbum();
                TagEditorItem albumItem = new TagEditorItem("album", prirelor.gmmp.R.id.tag_album, album);
                String artist = audioTag.getArtist();
                TagEditorItem artistItem = new TagEditorItem("artist", prirelor.gmmp.R.id.tag_artist, artist);
                String albumArtist = MediaActions.resolveAlbumArtist(audioTag);
                TagEditorItem albumArtistItem = new TagEditorItem("albumArtist", prirelor.gmmp.R.id.tag_album_artist, albumArtist);
                String genre = audioTag.getGenre();
                TagEditorItem genreItem = new TagEditorItem("genre", prirelor.gmmp.R.id.tag_genre, genre);
                String year = String.valueOf(audioTag.getYear());
                TagEditorItem yearItem = new TagEditorItem("year", prirelor.gmmp.R.id.tag_year, year);
                // Track number is also converted with String.valueOf, with no blank fallback.
                String trackNo = String.valueOf(audioTag.getTrackNo());
                TagEditorItem trackNoItem = new TagEditorItem("trackNo", prirelor.gmmp.R.id.tag_track_no, trackNo);
                // A missing disc number becomes an empty string instead of the text null. For
                // example, disc 2 gives 2, and a null disc number gives an empty field.
                Integer discNumber = audioTag.getDiscNumber();
                String discNo = discNumber != null ? discNumber.toString() : null;
                if (discNo == null) {
                    discNo = "";
                }
                TagEditorItem discNoItem = new TagEditorItem("discNo", prirelor.gmmp.R.id.tag_disc_no, discNo);
                String comment = audioTag.getComment();
                TagEditorItem commentItem = new TagEditorItem("comment", prirelor.gmmp.R.id.tag_comment, comment);
                String composer = audioTag.getComposer();
                return CollectionsKt.listOf(new TagEditorItem[]{trackNameItem, albumItem, artistItem, albumArtistItem, genreItem,
                        yearItem, trackNoItem, discNoItem, commentItem,
                        new TagEditorItem("composer", prirelor.gmmp.R.id.tag_composer, composer)});
            }
            // Type 5 gives artist, album artist, album, genre, year and disc number, using the
            // same empty-string fallback for a missing disc number.
            case 5: {
                String artist = audioTag.getArtist();
                TagEditorItem artistItem = new TagEditorItem("artist", prirelor.gmmp.R.id.tag_artist, artist);
                String albumArtist = MediaActions.resolveAlbumArtist(audioTag);
                TagEditorItem albumArtistItem = new TagEditorItem("albumArtist", prirelor.gmmp.R.id.tag_album_artist, albumArtist);
                String album = audioTag.getAlbum();
                TagEditorItem albumItem = new TagEditorItem("album", prirelor.gmmp.R.id.tag_album, album);
                String genre = audioTag.getGenre();
                TagEditorItem genreItem = new TagEditorItem("genre", prirelor.gmmp.R.id.tag_genre, genre);
                String year = String.valueOf(audioTag.getYear());
                TagEditorItem yearItem = new TagEditorItem("year", prirelor.gmmp.R.id.tag_year, year);
                Integer discNumber = audioTag.getDiscNumber();
                String discNo = discNumber != null ? discNumber.toString() : null;
                if (discNo == null) {
                    discNo = "";
                }
                return CollectionsKt.listOf(new TagEditorItem[]{artistItem, albumArtistItem, albumItem, genreItem, yearItem,
                        new TagEditorItem("discNo", prirelor.gmmp.R.id.tag_disc_no, discNo)});
            }
            // Type 6 gives composer, composer sort and genre.
            case 6: {
                String composer = audioTag.getComposer();
                TagEditorItem composerItem = new TagEditorItem("composer", prirelor.gmmp.R.id.tag_composer, composer);
                String composerSort = audioTag.getComposerSort();
                TagEditorItem composerSortItem = new TagEditorItem("composerSort", prirelor.gmmp.R.id.tagComposerSort, composerSort);
                String genre = audioTag.getGenre();
                return CollectionsKt.listOf(new TagEditorItem[]{composerItem, composerSortItem,
                        new TagEditorItem("genre", prirelor.gmmp.R.id.tag_genre, genre)});
            }
            // Any other type yields EmptyList.INSTANCE, the same value TagEditState.fields starts with.
            default:
                return EmptyList.INSTANCE;
        }
    }
}
