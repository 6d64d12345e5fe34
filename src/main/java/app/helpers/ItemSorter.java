/*
 * Builds a comparator from an integer sort mode and a direction, and returns the list sorted with
 * it. sortMedia and sortFiles may first load tag rows from GMDatabase into a map keyed by file
 * path, and the metadata key functions read that map while comparing. The map is only built for
 * modes 0, 1, 3, 4 and 22. Ascending orders come from ComparisonsKt.compareBy over key functions
 * and descending ones from chain. A mode with no branch returns the input list itself;
 * sortFilesWithFlags and sortByField never touch the database, and sortByMode has no direction.
 */
package app.helpers;

import app.helpers.ComparisonsKt;
import android.content.Context;

import app.collation.LowerCaseCompare;
import app.columns.ColumnLookup;
import app.coroutine.MediaUtils;
import app.dispatch.CallbackDispatcher;
import app.files.FileEntry;
import app.files.LocalFile;
import app.functions.ConfigureDialogFunction;
import app.functions.MiscFunction;
import app.functions.MiscQueryFunction;
import app.functions.MixedActionFunction;
import app.functions.QueryFunction;
import app.functions.TrackInfoFunction;
import app.functions.ValueMapperFunction;
import app.media.Track2;
import app.query.TrackColumn;
import app.scanner.ColumnSelector;
import app.support.ErrorLogger;
import app.text.Strings;
import app.ui.actions.ActionHandler;
import app.widget.DatabaseMigrationFunction;
import app.widget.TrackQueryFunction;
import prirelor.gmmp.data.database.GMDatabase;
import query.FilterMapper;
import query.ItemMapper;
import query.QueryParams;
import query.SortKeyMapper;
import query.StatsMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

/**
 * Holds static helpers only. Each call builds its own map and comparator, so calls share no state.
 */
public final class ItemSorter {
    /**
     * Wraps the key functions in a ChainedComparator starting at index 0, and every descending
     * order in this class is built here. Each caller passes at least two functions, so the empty
     * case, which is reported through ErrorLogger.fail and returns null, is not reached from this
     * class.
     */
    public static final ChainedComparator chain(Function1... comparators) {
        if (comparators.length == 0) {
            ErrorLogger.fail("Failed requirement.");
            return null;
        }
        return new ChainedComparator(comparators, 0);
    }

    /**
     * A null context means no metadata map, and the tag-free key functions are used instead. Modes
     * outside 0, 1, 3, 4, 5, 12, 14, 15 and 22 return list itself, unsorted. Handled modes return
     * a new list from sortedWith.
     */
    public static final List sortMedia(int sortMode, Context context, List list, boolean reverse) {
        LinkedHashMap metadata;
        // Tag metadata keyed by file path, loaded only for the types that sort on it
        if (context != null && (sortMode == 0 || sortMode == 1 || sortMode == 3 || sortMode == 4 || sortMode == 22)) {
            // GMDatabase.getInstance takes the context, which is why a null context skips the
            // whole load.
            GMDatabase database = GMDatabase.getInstance(context);
            List columnsList = ColumnLookup.getColumns(sortMode);
            // ColumnLookup may return null for a mode; EmptyList stands in, so QueryParams is
            // never given a null column list here.
            if (columnsList == null) {
                columnsList = EmptyList.INSTANCE;
            }
            // The rows are read as Track2 items from getTrackIds on the lyrics DAO. No condition
            // narrows them, unlike sortFiles when it is given a folder.
            Iterable<Track2> tracks = (Iterable) database.getLyricsDao().getTrackIds(new QueryParams(columnsList, null, null, null, 0, null, 0, 126));
            // Sizes the map so it holds every row without rehashing. For three or more rows
            // mapCapacity gives size / 0.75 + 1, so 100 tracks give 134. An Iterable that is not a
            // Collection is counted as 10 rows.
            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(tracks, 10));
            // Capacity never drops below 16: for example, 5 tracks give a capacity of 7, which is
            // raised to 16.
            if (capacity < 16) {
                capacity = 16;
            }
            metadata = new LinkedHashMap<>(capacity);
            // When two rows share a filePath, the later row replaces the earlier one but keeps the
            // first row's place in iteration order.
            for (Track2 track2 : tracks) {
                metadata.put(track2.filePath, track2);
            }
        } else {
            metadata = null;
        }
        Comparator comparator;
        // The comparator is chosen by three tests in turn: whether the map loaded, then the
        // direction, then the mode. With the map, the leading keys read tag fields through it;
        // without it, the keys use only the entries' own fields.
        if (metadata != null) {
            if (!reverse) {
                if (sortMode == 0) {
                    // Ascending mode 0 compares up to five keys, the longest chain of this method,
                    // and four of them read the metadata map.
                    comparator = ComparisonsKt.compareBy(new MetadataColumn(metadata, 1), new MetadataField(metadata, 1), new MetadataKey(metadata, 1),
                            new MetadataValue(metadata, 3), new MiscQueryFunction(10));
                } else if (sortMode == 1) {
                    comparator = ComparisonsKt.compareBy(new MetadataEntry(metadata, 1), new MetadataLookup(metadata, 2), new MiscFunction(13));
                } else if (sortMode == 3) {
                    comparator = ComparisonsKt.compareBy(new CallbackDispatcher(metadata, 6), new TrackQueryFunction(12));
                } else if (sortMode == 4) {
                    comparator = ComparisonsKt.compareBy(new MetadataSelector(metadata, 1), new StatsMapper(9));
                } else if (sortMode == 5) {
                    // Mode 5 ignores the map. It lower-cases the first entry's path and compares
                    // it with the second entry's path.
                    comparator = new Comparator() {
                        @Override
                        public final int compare(Object obj, Object obj2) {
                            String lowerCase = Strings.lowerCase("getDefault(...)", ((FileEntry) obj).getPath(), "toLowerCase(...)");
                            return LowerCaseCompare.compare("getDefault(...)", ((FileEntry) obj2).getPath(), "toLowerCase(...)", lowerCase);
                        }
                    };
                } else if (sortMode == 12) {
                    comparator = ComparisonsKt.compareBy(new SortKeyMapper(7), new TrackQueryFunction(11));
                } else if (sortMode == 22) {
                    comparator = ComparisonsKt.compareBy(new MetadataProperty(metadata, 2), new ColumnSelector(3));
                } else if (sortMode == 14) {
                    comparator = ComparisonsKt.compareBy(new FieldSelector(6), new PropertySelector(6));
                } else {
                    if (sortMode != 15) {
                        // An unmatched mode returns the caller's list object unchanged, not a
                        // copy.
                        return list;
                    }
                    comparator = ComparisonsKt.compareBy(new TrackQueryFunction(2), new StatsMapper(1));
                }
            } else if (sortMode == 0) {
                comparator = chain(new MetadataSelector(metadata, 0), new MetadataAttribute(metadata, 1), new MetadataAttribute(metadata, 5),
                        new MetadataValue(metadata, 2), new TrackQueryFunction(9));
            } else if (sortMode == 1) {
                comparator = chain(new MetadataReader(metadata, 0), new MetadataColumn(metadata, 0), new MiscQueryFunction(8));
            } else if (sortMode == 3) {
                comparator = chain(new MetadataProperty(metadata, 0), new ItemMapper(9));
            } else if (sortMode == 4) {
                comparator = chain(new MetadataReader(metadata, 1), new KeySelector(9));
            } else if (sortMode == 5) {
                // This is the descending form of the mode 5 comparator. The two entries are
                // swapped, so the second path is lower-cased and compared with the first.
                comparator = new Comparator() {
                    @Override
                    public final int compare(Object obj, Object obj2) {
                        String lowerCase = Strings.lowerCase("getDefault(...)", ((FileEntry) obj2).getPath(), "toLowerCase(...)");
                        return LowerCaseCompare.compare("getDefault(...)", ((FileEntry) obj).getPath(), "toLowerCase(...)", lowerCase);
                    }
                };
            } else if (sortMode == 12) {
                comparator = chain(new MixedActionFunction(5), new PropertySelector(5));
            } else if (sortMode == 22) {
                comparator = chain(new MetadataLookup(metadata, 1), new MiscFunction(10));
            } else if (sortMode == 14) {
                comparator = chain(new MiscFunction(7), new ItemMapper(6));
            } else {
                if (sortMode != 15) {
                    return list;
                }
                comparator = chain(new ValueMapperFunction(6), new FieldSelector(2));
            }
        } else if (!reverse) {
            // With no map, each key function reads only the entries themselves.
            if (sortMode == 0) {
                comparator = ComparisonsKt.compareBy(new ItemMapper(10), new FilterMapper(7), new KeySelector(10), new StatsMapper(7), new MiscFunction(11));
            } else if (sortMode == 1) {
                comparator = ComparisonsKt.compareBy(new TrackQueryFunction(10), new PropertySelector(8));
            } else if (sortMode == 3) {
                comparator = ComparisonsKt.compareBy(new PropertySelector(7), new ValueSelector(7));
            } else if (sortMode == 4) {
                comparator = ComparisonsKt.compareBy(new ColumnSelector(10), new FieldSelector(8));
            } else if (sortMode == 5) {
                comparator = new Comparator() {
                    @Override
                    public final int compare(Object obj, Object obj2) {
                        String lowerCase = Strings.lowerCase("getDefault(...)", ((FileEntry) obj).getPath(), "toLowerCase(...)");
                        return LowerCaseCompare.compare("getDefault(...)", ((FileEntry) obj2).getPath(), "toLowerCase(...)", lowerCase);
                    }
                };
            } else if (sortMode == 12) {
                comparator = ComparisonsKt.compareBy(new MixedActionFunction(7), new DatabaseMigrationFunction(7));
            } else if (sortMode == 22) {
                comparator = ComparisonsKt.compareBy(new MixedActionFunction(8), new DatabaseMigrationFunction(8));
            } else if (sortMode == 14) {
                comparator = ComparisonsKt.compareBy(new ColumnSelector(9), new FieldSelector(7));
            } else {
                if (sortMode != 15) {
                    return list;
                }
                comparator = ComparisonsKt.compareBy(new ValueSelector(6), new ValueSelector(7));
            }
        } else if (sortMode == 0) {
            comparator = chain(new ValueSelector(8), new MiscQueryFunction(11), new ColumnSelector(11), new MixedActionFunction(9), new DatabaseMigrationFunction(9));
        } else if (sortMode == 1) {
            comparator = chain(new MiscFunction(12), new PropertySelector(8));
        } else if (sortMode == 3) {
            comparator = chain(new PropertySelector(7), new TrackInfoFunction(8));
        } else if (sortMode == 4) {
            comparator = chain(new ItemMapper(12), new FilterMapper(9));
        } else if (sortMode == 5) {
            // The descending mode 5 comparator without metadata uses the same argument swap as the
            // one with metadata.
            comparator = new Comparator() {
                @Override
                public final int compare(Object obj, Object obj2) {
                    String lowerCase = Strings.lowerCase("getDefault(...)", ((FileEntry) obj2).getPath(), "toLowerCase(...)");
                    return LowerCaseCompare.compare("getDefault(...)", ((FileEntry) obj).getPath(), "toLowerCase(...)", lowerCase);
                }
            };
        } else if (sortMode == 12) {
            comparator = chain(new StatsMapper(8), new SortKeyMapper(8));
        } else if (sortMode == 22) {
            comparator = chain(new MixedActionFunction(8), new SortKeyMapper(9));
        } else if (sortMode == 14) {
            comparator = chain(new ItemMapper(11), new FilterMapper(8));
        } else {
            if (sortMode != 15) {
                return list;
            }
            comparator = chain(new ValueSelector(6), new ValueSelector(7));
        }
        // sortedWith returns a new, stably sorted list, so entries with equal keys keep their
        // input order and the input is left as it was.
        return CollectionsKt.sortedWith(list, comparator);
    }

    /**
     * Sorts local files and folders by sortMode. With a database, modes 0, 1, 3, 4 and 22 load tag
     * rows first, and a folder narrows that query to tracks under the folder. Without a database,
     * the tag-free branches apply. An unhandled mode returns list itself, cast to List<LocalFile>.
     */
    public static final List<LocalFile> sortFiles(List<? extends LocalFile> list, int sortMode, boolean reverse, GMDatabase database, File folder) {
        // Both keys are built once per call and shared as the first key by most branches. entryKey
        // (folders before files) leads modes 5, 12, 14 and 15, and every mode with metadata, whose
        // keys then order by what the mode names, the path last. trackKey (the path) leads modes
        // 1, 3, 4 and 22 without metadata: only the scan folders, all folders, are sorted so.
        DatabaseMigrationFunction entryKey = new DatabaseMigrationFunction(10);
        MiscQueryFunction trackKey = new MiscQueryFunction(13);
        LinkedHashMap metadata;
        // The query parameters are built for every mode once a database is given, but the query
        // only runs for the metadata modes.
        if (database != null) {
            EmptyList empty = EmptyList.INSTANCE;
            List columnsList;
            List allColumnsList;
            // Within a folder, only tracks whose URI starts with the folder path are queried
            QueryParams queryParams = folder != null
                    ? new QueryParams((columnsList = ColumnLookup.getColumns(sortMode)) == null ? empty : columnsList,
                    MediaUtils.likeCondition(TrackColumn.URI, folder.getAbsolutePath() + "%"), null, null, 0, null, 0, 124)
                    : new QueryParams((allColumnsList = ColumnLookup.getColumns(sortMode)) == null ? empty : allColumnsList, null, null, null, 0, null, 0, 126);
            if (sortMode == 0 || sortMode == 1 || sortMode == 3 || sortMode == 4 || sortMode == 22) {
                Iterable<Track2> tracks = (Iterable) database.getLyricsDao().getTrackIds(queryParams);
                int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(tracks, 10));
                if (capacity < 16) {
                    capacity = 16;
                }
                // This is the same path-keyed map as in sortMedia. With a folder, it holds only
                // the tracks whose URI lies under that folder.
                metadata = new LinkedHashMap<>(capacity);
                for (Track2 track2 : tracks) {
                    metadata.put(track2.filePath, track2);
                }
            } else {
                metadata = null;
            }
        } else {
            metadata = null;
        }
        Comparator comparator;
        // When the map exists, the mode is one of 0, 1, 3, 4 or 22, so the other mode branches
        // below only run without it.
        if (metadata != null) {
            if (!reverse) {
                if (sortMode == 0) {
                    comparator = ComparisonsKt.compareBy(entryKey, new MetadataProperty(metadata, 1), new MetadataAccessor(metadata, 1), new MetadataReader(metadata, 2),
                            new MetadataKey(metadata, 2), new KeySelector(12));
                } else if (sortMode == 1) {
                    comparator = ComparisonsKt.compareBy(entryKey, new MetadataValue(metadata, 1), new MetadataValue(metadata, 4), new TrackQueryFunction(13));
                } else if (sortMode == 3) {
                    comparator = ComparisonsKt.compareBy(entryKey, new MetadataGetter(metadata, 1), new PropertySelector(9));
                } else if (sortMode == 4) {
                    comparator = ComparisonsKt.compareBy(entryKey, new MetadataField(metadata, 2), new ColumnSelector(12));
                } else if (sortMode == 5) {
                    comparator = ComparisonsKt.compareBy(entryKey, new KeySelector(2));
                } else if (sortMode == 12) {
                    comparator = ComparisonsKt.compareBy(entryKey, new MixedActionFunction(4), new DatabaseMigrationFunction(4));
                } else if (sortMode == 22) {
                    comparator = ComparisonsKt.compareBy(entryKey, new MetadataEntry(metadata, 2), new TrackQueryFunction(13));
                } else if (sortMode == 14) {
                    comparator = ComparisonsKt.compareBy(entryKey, new ValueSelector(2), new KeySelector(5));
                } else {
                    if (sortMode != 15) {
                        return (List<LocalFile>) list;
                    }
                    comparator = ComparisonsKt.compareBy(entryKey, new ValueMapperFunction(5), new MixedActionFunction(2));
                }
            } else if (sortMode == 0) {
                comparator = chain(entryKey, new MetadataField(metadata, 0), new ActionHandler(metadata, 5), new MetadataEntry(metadata, 0),
                        new MetadataAttribute(metadata, 0), new DatabaseMigrationFunction(1));
            } else if (sortMode == 1) {
                comparator = chain(entryKey, new MetadataLookup(metadata, 0), new MetadataGetter(metadata, 0), new PropertySelector(0));
            } else if (sortMode == 3) {
                comparator = chain(entryKey, new MetadataValue(metadata, 0), new TrackQueryFunction(3));
            } else if (sortMode == 4) {
                comparator = chain(entryKey, new MetadataAccessor(metadata, 0), new DatabaseMigrationFunction(1));
            } else if (sortMode == 5) {
                comparator = chain(entryKey, new DatabaseMigrationFunction(11));
            } else if (sortMode == 12) {
                comparator = chain(entryKey, new FilterMapper(1), new SortKeyMapper(1));
            } else if (sortMode == 22) {
                comparator = chain(entryKey, new MetadataKey(metadata, 0), new KeySelector(3));
            } else if (sortMode == 14) {
                comparator = chain(entryKey, new ValueMapperFunction(4), new ItemMapper(3));
            } else {
                if (sortMode != 15) {
                    return (List<LocalFile>) list;
                }
                comparator = chain(entryKey, new TrackInfoFunction(9), new TrackQueryFunction(14));
            }
        } else if (!reverse) {
            // Mode 0 without metadata is the only tag-free order led by neither entryKey nor
            // trackKey. Its five keys come from the entries alone.
            if (sortMode == 0) {
                comparator = ComparisonsKt.compareBy(new TrackQueryFunction(4), new ItemMapper(4), new FilterMapper(3), new SortKeyMapper(2), new KeySelector(4));
            } else if (sortMode == 1) {
                comparator = ComparisonsKt.compareBy(trackKey, new TrackInfoFunction(3));
            } else if (sortMode == 3) {
                comparator = ComparisonsKt.compareBy(trackKey, new StatsMapper(2));
            } else if (sortMode == 4) {
                comparator = ComparisonsKt.compareBy(trackKey, new MiscFunction(6));
            } else if (sortMode == 5) {
                // Without metadata, mode 5 puts entryKey first and a single further key after it;
                // the descending form below mirrors this through chain.
                comparator = ComparisonsKt.compareBy(entryKey, new MiscFunction(5));
            } else if (sortMode == 12) {
                comparator = ComparisonsKt.compareBy(entryKey, new FieldSelector(1), new DatabaseMigrationFunction(2));
            } else if (sortMode == 22) {
                comparator = ComparisonsKt.compareBy(trackKey, new PropertySelector(2));
            } else if (sortMode == 14) {
                comparator = ComparisonsKt.compareBy(entryKey, new DatabaseMigrationFunction(3), new ColumnSelector(4));
            } else {
                if (sortMode != 15) {
                    return (List<LocalFile>) list;
                }
                comparator = ComparisonsKt.compareBy(entryKey, new PropertySelector(1), new ValueSelector(1));
            }
        } else if (sortMode == 0) {
            // Every descending branch here is built with chain, mirroring the compareBy branch of
            // the same mode above.
            comparator = chain(new FilterMapper(4), new SortKeyMapper(3), new StatsMapper(3), new PropertySelector(3), new ValueSelector(3));
        } else if (sortMode == 1) {
            comparator = chain(trackKey, new ItemMapper(5));
        } else if (sortMode == 3) {
            comparator = chain(trackKey, new MiscQueryFunction(5));
        } else if (sortMode == 4) {
            comparator = chain(trackKey, new ColumnSelector(6));
        } else if (sortMode == 5) {
            comparator = chain(entryKey, new KeySelector(2));
        } else if (sortMode == 12) {
            comparator = chain(entryKey, new TrackQueryFunction(5), new ValueMapperFunction(7));
        } else if (sortMode == 22) {
            comparator = chain(trackKey, new FieldSelector(3));
        } else if (sortMode == 14) {
            comparator = chain(entryKey, new DatabaseMigrationFunction(3), new TrackInfoFunction(4));
        } else {
            if (sortMode != 15) {
                return (List<LocalFile>) list;
            }
            comparator = chain(entryKey, new PropertySelector(1), new MixedActionFunction(3));
        }
        // The input list is not modified; a new sorted list is returned.
        return CollectionsKt.sortedWith(list, comparator);
    }

    public static List<LocalFile> sortFilesWithFlags(int sortMode, int flags, List<? extends LocalFile> files, boolean descending) {
        // Passes no database and no folder, so only the tag-free comparators apply. Bit 2 of flags
        // forces ascending order. For example, flags 3 gives 3 & 2 = 2 and sorts ascending
        // whatever descending says, while flags 1 gives 0 and keeps descending.
        return sortFiles(files, sortMode, (flags & 2) != 0 ? false : descending, null, null);
    }

    /**
     * Modes 5 and 10 cast each item to SmartPlaylist, ordering by lower-cased file name and by
     * lower-cased name respectively. Mode 12 uses key functions. Any other mode returns arrayList
     * itself.
     */
    public static final List sortByField(int sortMode, ArrayList arrayList, boolean reverse) {
        Comparator nameComparator;
        if (!reverse) {
            if (sortMode == 5) {
                nameComparator = new FileNameComparator2<>();
            } else if (sortMode == 10) {
                nameComparator = new KeyComparator(0);
            } else {
                if (sortMode != 12) {
                    return arrayList;
                }
                nameComparator = ComparisonsKt.compareBy(new ValueSelector(9), new MiscQueryFunction(12));
            }
        } else if (sortMode == 5) {
            // For modes 5 and 10, reverse picks the comparator classes that swap their arguments
            // rather than building one through chain.
            nameComparator = new ReverseFileNameComparator<>();
        } else if (sortMode == 10) {
            nameComparator = new ReverseKeyComparator<>();
        } else {
            if (sortMode != 12) {
                return arrayList;
            }
            // Mode 12 is the only mode of sortByField whose descending order goes through chain.
            nameComparator = chain(new FieldSelector(9), new MixedActionFunction(10));
        }
        return CollectionsKt.sortedWith(arrayList, nameComparator);
    }

    /**
     * Sorts in one direction only. Every mode sorts, with no early return: mode 3 orders Track2
     * names through TitleComparator(0), and modes without a case order Track2 file paths ignoring
     * case.
     */
    public static List sortByMode(int sortMode, List list) {
        Comparator nameComparator;
        switch (sortMode) {
            case 0:
                nameComparator = ComparisonsKt.compareBy(new StatsMapper(4), new MiscFunction(8), new PropertySelector(4), new ValueSelector(4));
                break;
            case 1:
                nameComparator = ComparisonsKt.compareBy(new SortKeyMapper(4), new KeySelector(6));
                break;
            case 2:
                nameComparator = ComparisonsKt.compareBy(new TrackInfoFunction(6), new TrackQueryFunction(8));
                break;
            case 3:
                nameComparator = new TitleComparator(0);
                break;
            case 4:
                nameComparator = ComparisonsKt.compareBy(new TrackQueryFunction(6), new FieldSelector(4), new ValueSelector(5));
                break;
            case 6:
                nameComparator = ComparisonsKt.compareBy(new ValueMapperFunction(10), new ItemMapper(8));
                break;
            case 11:
                nameComparator = ComparisonsKt.compareBy(new ValueMapperFunction(9), new ItemMapper(7), new FilterMapper(6), new SortKeyMapper(5),
                        new KeySelector(7), new StatsMapper(5));
                break;
            case 12:
                nameComparator = ComparisonsKt.compareBy(new MiscFunction(9), new MiscQueryFunction(7));
                break;
            case 16:
                nameComparator = ComparisonsKt.compareBy(new MiscQueryFunction(6), new ColumnSelector(7), new DatabaseMigrationFunction(5),
                        new TrackInfoFunction(5), new TrackQueryFunction(7));
                break;
            case 17:
                nameComparator = ComparisonsKt.compareBy(new SortKeyMapper(6), new KeySelector(8), new StatsMapper(6),
                        new ValueMapperFunction(8), new FilterMapper(5));
                break;
            case 25:
                nameComparator = ComparisonsKt.compareBy(new MixedActionFunction(6), new DatabaseMigrationFunction(6));
                break;
            case 31:
                nameComparator = ComparisonsKt.compareBy(new ColumnSelector(8), new FieldSelector(5));
                break;
            default:
                // Used for any mode not listed above. It casts items to Track2, so a list of two
                // or more items of another type throws ClassCastException.
                nameComparator = new CaseInsensitiveKeyComparator<>();
                break;
        }
        return CollectionsKt.sortedWith(list, nameComparator);
    }
}
