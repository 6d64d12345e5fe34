/*
 * Backs up and restores per-track play statistics through one XML file on external storage. Export
 * writes all tracks' URI, rating, play and skip counts and three timestamps into "File" elements.
 * Import parses that file and matches each entry to a track by URI. It then copies the values onto
 * the track and saves all matched tracks in one batch. Each direction reports success or failure
 * with a message.
 */
package app.settings3;

import app.dispatch3.MediaHelpers;
import app.util.AppUtils;
import app.media2.FileUtils;
import app.query.TrackColumn;
import app.coroutine.MediaUtils;
import app.event.MessageEvent;
import app.helpers.LogTagged;
import app.util3.DebugLog;
import app.library.dao.TrackRepository;
import data.model.Track2;

import prirelor.gmmp.R;
import prirelor.gmmp.data.database.GMDatabase;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

public final class PlayStatsXml implements LogTagged {
    /**
     * Single shared instance; the object holds no state between calls.
     */
    public static final PlayStatsXml INSTANCE = new PlayStatsXml();

    public final void exportStats(Context context) {
        // Import reads this same path, so an export produces the file an import expects.
        File file = new File(Environment.getExternalStorageDirectory(), "/gmmp/stats.xml");
        GMDatabase db = GMDatabase.getInstance(context);
        List<Track2> tracks = db.trackRepository().getAllTracks();
        StringWriter writer = new StringWriter();
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", Boolean.TRUE);
            serializer.startTag("", "Files");
            // A format version is written, though import never reads it.
            MediaHelpers.writeTextElement(serializer, "Version", "4");
            for (Track2 track : tracks) {
                serializer.startTag("", "File");
                // Errors are caught per track, so a bad track is logged and its File element still
                // closed, with the fields written before the error left in place.
                try {
                    MediaHelpers.writeTextElement(serializer, "Uri", track.uri);
                    // the stored rating is twice the exported value
                    MediaHelpers.writeTextElement(serializer, "Rating", String.valueOf(track.rating / 2.0F));
                    MediaHelpers.writeTextElement(serializer, "Playcount", String.valueOf(track.playCount));
                    // Timestamps are written as epoch milliseconds, which import reads back with
                    // setTime.
                    MediaHelpers.writeTextElement(serializer, "LastPlayed", String.valueOf(track.lastPlayed.getTime()));
                    MediaHelpers.writeTextElement(serializer, "DateAdded", String.valueOf(track.dateAdded.getTime()));
                    MediaHelpers.writeTextElement(serializer, "DateUpdated", String.valueOf(track.dateUpdated.getTime()));
                    MediaHelpers.writeTextElement(serializer, "SkipCount", String.valueOf(track.skipCount));
                } catch (Throwable e) {
                    DebugLog.error("safeRun", e.getMessage(), e);
                }
                serializer.endTag("", "File");
            }
            serializer.endTag("", "Files");
            serializer.endDocument();
            // The whole document is built in memory first, so the file is written only after
            // serialization succeeds.
            app.util5.AppUtils.prepareFile(file);
            FileUtils.writeText(file, writer.toString());
            MessageEvent.MessageHelper.showDefaultMessage(R.string.backup_play_stats);
        } catch (Exception e) {
            AppUtils.logError(this, "Cannot write " + file.getAbsolutePath(), e);
            // Failure uses the same string resource as success, shown through the
            // formatted-message helper instead.
            MessageEvent.MessageHelper.showFormattedMessage(R.string.backup_play_stats);
        }
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.defaultLogTag(this);
    }

    public final void importStats(Context context) {
        File file = new File(Environment.getExternalStorageDirectory(), "/gmmp/stats.xml");
        GMDatabase db = GMDatabase.getInstance(context);
        TrackRepository repository = db.trackRepository();
        ArrayList list = new ArrayList();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Entity references in the input are left unexpanded.
        factory.setExpandEntityReferences(false);
        try {
            Document document = factory.newDocumentBuilder().parse(file);
            // Normalizing joins adjacent text nodes, so each element's first child holds its whole
            // value.
            document.getDocumentElement().normalize();
            NodeList fileNodes = document.getElementsByTagName("File");
            int length = fileNodes.getLength();
            for (int i = 0; i < length; i++) {
                try {
                    NodeList childNodes = fileNodes.item(i).getChildNodes();
                    // Maps each child element's name to the value of its first child. Empty
                    // elements and whitespace text nodes have no child and are skipped, and with
                    // duplicate names the last one wins.
                    LinkedHashMap values = new LinkedHashMap();
                    int childCount = childNodes.getLength();
                    for (int j = 0; j < childCount; j++) {
                        Node node = childNodes.item(j);
                        Node firstChild = node.getFirstChild();
                        if (firstChild != null) {
                            values.put(node.getNodeName(), firstChild.getNodeValue());
                        }
                    }
                    String uri = (String) values.get("Uri");
                    Number skipCount = null;
                    Track2 track;
                    if (uri != null) {
                        // Entries without a Uri, or whose URI matches no track, are ignored.
                        track = repository.findTrack(MediaUtils.equalsCondition(TrackColumn.URI, uri));
                    } else {
                        track = null;
                    }
                    if (track != null) {
                        String ratingValue = (String) values.get("Rating");
                        if (ratingValue != null) {
                            // "3.5" becomes 7.0 and is stored as 7, "2.25" becomes 4.5 and
                            // truncates to 4, and zero, negative or NaN values leave the rating
                            // unchanged.
                            float f = Float.parseFloat(ratingValue) * 2.0F;
                            Number rating = f;
                            if (!(f > 0.0F)) {
                                rating = null;
                            }
                            if (rating != null) {
                                track.rating = (int) rating.floatValue();
                            }
                        }
                        String playCountValue = (String) values.get("Playcount");
                        if (playCountValue != null) {
                            int parseInt = Integer.parseInt(playCountValue);
                            Number playCount = parseInt;
                            // Only positive counts overwrite, so an import never resets a play
                            // count to zero; the skip count below follows the same rule.
                            if (parseInt <= 0) {
                                playCount = null;
                            }
                            if (playCount != null) {
                                track.playCount = playCount.intValue();
                            }
                        }
                        String skipCountValue = (String) values.get("SkipCount");
                        if (skipCountValue != null) {
                            int parseInt = Integer.parseInt(skipCountValue);
                            Number parsed = parseInt;
                            if (parseInt > 0) {
                                skipCount = parsed;
                            }
                            if (skipCount != null) {
                                track.skipCount = skipCount.intValue();
                            }
                        }
                        String lastPlayedValue = (String) values.get("LastPlayed");
                        if (lastPlayedValue != null) {
                            long parseLong = Long.parseLong(lastPlayedValue);
                            // The track's existing Date objects are changed in place instead of
                            // being replaced.
                            track.lastPlayed.setTime(parseLong);
                        }
                        String dateAddedValue = (String) values.get("DateAdded");
                        if (dateAddedValue != null) {
                            long parseLong = Long.parseLong(dateAddedValue);
                            track.dateAdded.setTime(parseLong);
                        }
                        String dateUpdatedValue = (String) values.get("DateUpdated");
                        if (dateUpdatedValue != null) {
                            long parseLong = Long.parseLong(dateUpdatedValue);
                            track.dateUpdated.setTime(parseLong);
                        }
                        // The track is added only after every field parses, so one bad value drops
                        // the whole entry, and the catch below moves on to the next File.
                        list.add(track);
                    }
                } catch (Throwable e) {
                    DebugLog.error("safeRun", e.getMessage(), e);
                }
            }
            // Success is reported even when no entry matched a track.
            MessageEvent.MessageHelper.showDefaultMessage(R.string.restore_play_stats);
        } catch (Exception e) {
            AppUtils.logError(this, "Error reading " + file.getAbsolutePath(), e);
            MessageEvent.MessageHelper.showFormattedMessage(R.string.restore_play_stats);
        }
        if (!list.isEmpty()) {
            // All matched tracks are saved in one update call, which is skipped when nothing
            // matched.
            repository.updateTracks(list);
        }
    }
}
