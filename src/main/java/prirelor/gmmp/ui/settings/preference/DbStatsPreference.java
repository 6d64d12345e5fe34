/*
 * Settings entry that shows database statistics on tap. Seven single-value queries run together on
 * the I/O scheduler, and their results are packed into a Counts object. That object is formatted
 * into one labelled line per value and handed, on the main thread, to a result consumer. The
 * subscription is kept in a field so onDetached can cancel a query still in flight. Counts is an
 * immutable value holder whose equality, hash and text form cover all seven fields.
 */
package prirelor.gmmp.ui.settings.preference;

import io.reactivex.rxjava3.core.SingleSource;


import app.helpers.ObservableUtils;

import io.reactivex.rxjava3.functions.Function7;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import consumers.ResultConsumer;

import prirelor.gmmp.R;
import prirelor.gmmp.data.database.GMDatabase;

import albumart.search.SearchHelpers;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;
import androidx.core.content.res.TypedArrayUtils;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

public final class DbStatsPreference extends Preference {
    /**
     * Subscription of the latest click; null until the first click, and each click replaces it.
     */
    public ConsumerSingleObserver statsDisposable;

    public DbStatsPreference(Context context) {
        super(context);
    }

    public DbStatsPreference(Context context, AttributeSet attRS) {
        this(context, attRS, TypedArrayUtils.getAttr(context, androidx.preference.R.attr.preferenceStyle, android.R.attr.preferenceStyle));
    }

    public DbStatsPreference(Context context, AttributeSet attRS, int defStyle) {
        this(context, attRS, defStyle, 0);
    }

    public DbStatsPreference(Context context, AttributeSet attRS, int defStyle, int defStyleRes) {
        super(context, attRS, defStyle, defStyleRes);
    }

    @Override
    public final void onClick() {
        Context context = getContext();
        // Builds the database on first use and stores it in GMDatabase.instance so later clicks
        // reuse it.
        GMDatabase db = GMDatabase.getInstance(context);
        // Order matters here. zipArray passes results by position to the Counts constructor, so
        // the first query fills artist, the second albumArtist, and so on, up to the seventh,
        // which fills song.
        Single flowable = db.artistDao().observeSongs();
        Single flowable2 = db.artistDao().getArtistCount();
        Single flowable3 = db.albumDao().getSortOrder();
        Single flowable4 = db.bookmarkDao().observeCount();
        Single flowable5 = db.genreDao().count();
        Single flowable6 = db.playlistDao().observePlaylistFileNames();
        Single flowable7 = db.trackDao().getTrackSource();
        // Functions.toFunction adapts the seven-argument constructor to the Object[] form that
        // zipArray expects; each result is unboxed to int.
        Function zipper = Functions.toFunction((Function7<Integer, Integer, Integer, Integer, Integer, Integer, Integer, Counts>) Counts::new);
        SingleSource[] sources = {flowable, flowable2, flowable3, flowable4, flowable5, flowable6, flowable7};
        // zipArray waits for all seven results and fails as a whole if any one fails; subscribeOn
        // moves the queries off the main thread.
        Single combined = Single.zipArray(zipper, sources).subscribeOn(Schedulers.io());
        // Formats the collected counts as one "label: value" line per table
        Function formatter = new Function() {
            @Override
            public final Object apply(Object o) {
                Counts counts = (Counts) o;
                Context context = DbStatsPreference.this.getContext();
                // Counts (12, 3, 40, 0, 5, 2, 300) give seven lines: the artists label followed by
                // ": 12", then the album artists label followed by ": 3", and so on. Every line,
                // the last included, ends in a newline.
                return new StringBuilder(new StringBuilder(context.getString(R.string.artists)).append(": ").append(counts.artist).toString())
                        .append('\n').append(new StringBuilder(context.getString(R.string.album_artists)).append(": ").append(counts.artist_albumArtist).toString())
                        .append('\n').append(new StringBuilder(context.getString(R.string.albums)).append(": ").append(counts.artist_album).toString())
                        .append('\n').append(new StringBuilder(context.getString(R.string.bookmarks)).append(": ").append(counts.artist_bookmark).toString())
                        .append('\n').append(new StringBuilder(context.getString(R.string.genres)).append(": ").append(counts.artist_genre).toString())
                        .append('\n').append(new StringBuilder(context.getString(R.string.playlists)).append(": ").append(counts.artist_playlist).toString())
                        .append('\n').append(new StringBuilder(context.getString(R.string.tracks)).append(": ").append(counts.artist_song).toString())
                        .append('\n').toString();
            }
        };
        // Formatting runs on the I/O thread and delivery on the main thread; the returned observer
        // is stored for disposal.
        statsDisposable = ObservableUtils.subscribe(combined.map(formatter).observeOn(AndroidSchedulers.mainThread()), new ResultConsumer(this, 13));
    }

    @Override
    public final void onDetached() {
        super.onDetached();
        ConsumerSingleObserver disposable = this.statsDisposable;
        if (disposable != null) {
            // DisposableHelper.dispose does nothing on an observer that has already finished or
            // been disposed, so detaching after completion is harmless.
            DisposableHelper.dispose(disposable);
        }
    }

    /**
     * Holds the seven counts in zip order. The fields carry an artist_ prefix, but toString labels
     * them without it.
     */
    public static final class Counts {
        public final int artist;
        public final int artist_albumArtist;
        public final int artist_album;
        public final int artist_bookmark;
        public final int artist_genre;
        public final int artist_playlist;
        public final int artist_song;

        public Counts(int artist, int albumArtist, int album, int bookmark, int genre, int playlist, int song) {
            this.artist = artist;
            this.artist_albumArtist = albumArtist;
            this.artist_album = album;
            this.artist_bookmark = bookmark;
            this.artist_genre = genre;
            this.artist_playlist = playlist;
            this.artist_song = song;
        }

        /**
         * Equal only when all seven counts match; null or any other type is unequal.
         */
        @Override
        public final boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof Counts) {
                    Counts counts = (Counts) obj;
                    if (this.artist == counts.artist) {
                        if (this.artist_albumArtist == counts.artist_albumArtist) {
                            if (this.artist_album == counts.artist_album) {
                                if (this.artist_bookmark == counts.artist_bookmark) {
                                    if (this.artist_genre == counts.artist_genre) {
                                        if (this.artist_playlist == counts.artist_playlist) {
                                            if (this.artist_song == counts.artist_song) {
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // 31-based polynomial over the fields in declaration order. (1, 0, 0, 0, 0, 0, 0)
            // hashes to 31^6 = 887503681, and large counts wrap silently in int arithmetic.
            return (((((artist * 31 + artist_albumArtist) * 31 + artist_album) * 31 + artist_bookmark) * 31 + artist_genre) * 31
                    + artist_playlist) * 31 + artist_song;
        }

        @Override
        public final String toString() {
            StringBuilder builder = new StringBuilder("Counts(artist=").append(artist).append(", albumArtist=").append(artist_albumArtist)
                    .append(", album=").append(artist_album).append(", bookmark=").append(artist_bookmark).append(", genre=").append(artist_genre)
                    .append(", playlist=").append(artist_playlist).append(", song=");
            // The song count and the closing parenthesis are handed to the helper along with the
            // builder.
            return SearchHelpers.appendAndBuild(artist_song, ")", builder);
        }
    }
}
