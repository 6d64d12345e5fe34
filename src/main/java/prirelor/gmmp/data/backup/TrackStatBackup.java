/*
 * Backs up each track's rating and play count to gmmp/stats.xml on external storage, and restores
 * them. backup reads rows from the music source's stat cursor and serializes them into a string: a
 * Files document of File elements, each holding Uri, Rating and Playcount. It then writes that
 * string to the file. restore parses the file with DOM and hands each File's values to
 * GMMLIngest.updateTrackStats inside one transaction.
 */
package prirelor.gmmp.data.backup;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Xml;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.ingest.GMMLIngest;
import prirelor.gmmp.data.source.IMusicSource;
import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class TrackStatBackup {
    private static final String TAG = "TrackStatMgr";
    /**
     * Written as the Version element of each backup; restore does not read it back.
     */
    private static final int VERSION = 1;

    public static void backup(Context context) {
        File external_dir = Environment.getExternalStorageDirectory();
        String storage_path = external_dir.getPath() + "/gmmp/stats.xml";
        File stats_file = new File(storage_path);

        IMusicSource source = DataManager.getInstance().getMusicSource();
        Cursor backup_cursor = source.getStatBackupCursor();

        // When the cursor is null, no file is written and any earlier stats.xml stays as it was.
        if (backup_cursor != null) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            OutputStreamWriter stream_writer = null;

            try {
                // This empty namespace is passed to every start and end tag.
                String resault = "";
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", true);
                serializer.startTag(resault, "Files");
                XmlUtil.writeElement(serializer, resault, "Version", String.valueOf(VERSION));

                int uri_column = backup_cursor.getColumnIndex("track_uri");
                int rating_column = backup_cursor.getColumnIndex("song_rating");
                int playcount_column = backup_cursor.getColumnIndex("playcount");

                while (backup_cursor.moveToNext()) {
                    float rating = 0;

                    if (!backup_cursor.isNull(rating_column)) {
                        // The stored rating is halved for the file, so a stored 7 becomes 3.5. A
                        // null rating is written as 0.0.
                        rating = backup_cursor.getFloat(rating_column) / 2.0f;
                    }

                    int playcount = backup_cursor.getInt(playcount_column);
                    String uri = backup_cursor.getString(uri_column);

                    serializer.startTag(resault, "File");
                    XmlUtil.writeElement(serializer, resault, "Uri", uri);
                    XmlUtil.writeElement(serializer, resault, "Rating", String.valueOf(rating));
                    XmlUtil.writeElement(serializer, resault, "Playcount", String.valueOf(playcount));
                    serializer.endTag(resault, "File");
                }

                // No endTag for Files is written here; endDocument closes any tags still open and
                // flushes into the StringWriter.
                serializer.endDocument();

                // The file is opened only after the whole document is built. An exception while
                // reading rows therefore leaves an existing stats.xml untouched.
                File parent = new File(stats_file.getParent());
                if (!parent.exists()) {
                    parent.mkdirs();
                }

                // append is false, so each backup replaces the previous file.
                FileOutputStream output_stream = new FileOutputStream(stats_file, false);
                stream_writer = new OutputStreamWriter(output_stream, "UTF-8");
                stream_writer.write(writer.toString());

            } catch (Throwable e) {
                GMLog.e(TAG, e);
            } finally {
                // resource cleanup!
                backup_cursor.close();
                if (stream_writer != null) {
                    try {
                        stream_writer.close();
                    } catch (IOException e) {
                        GMLog.e(TAG, "IOException: Cannot backup stats");
                    }
                }
            }
        }
    }

    public static void restore(Context context) {
        File external_dir = Environment.getExternalStorageDirectory();
        String storage_path = external_dir.getPath() + "/gmmp/stats.xml";
        File stats_file = new File(storage_path);

        if (stats_file.exists()) {
            DocumentBuilderFactory db_factory = DocumentBuilderFactory.newInstance();
            // the stats file has no DTD, so refuse any doctype where the parser supports it
            try {
                // setFeature throws ParserConfigurationException on parsers that don't know this
                // feature. The exception is ignored so that parsing still goes ahead on those
                // parsers.
                db_factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            db_factory.setExpandEntityReferences(false);
            GMMLIngest ingest = new GMMLIngest(context);

            try {
                DocumentBuilder builder = db_factory.newDocumentBuilder();
                Document doc = builder.parse(stats_file);
                doc.getDocumentElement().normalize();

                // Matches File elements at any depth, in document order.
                NodeList file_nodes = doc.getElementsByTagName("File");
                ingest.beginTransaction();

                for (int j = 0; j < file_nodes.getLength(); j++) {
                    Node node = file_nodes.item(j);
                    NodeList children = node.getChildNodes();

                    String uri = null;
                    float rating = 0;
                    int playcount = 0;

                    // Children include the whitespace text nodes between elements. These have no
                    // first child, so the check below passes over them.
                    for (int i = 0; i < children.getLength(); i++) {
                        Node child = children.item(i);
                        // An empty element holds no value and is skipped like the other nodes.
                        if (child.getFirstChild() == null)
                            continue;
                        if (child.getNodeName().equals("Uri")) {
                            uri = child.getFirstChild().getNodeValue();
                        }
                        else if (child.getNodeName().equals("Rating")) {
                            // Values are passed on as written, so the rating stays in the halved
                            // scale that backup produced. Text that fails to parse throws and ends
                            // the loop.
                            rating = Float.parseFloat(child.getFirstChild().getNodeValue());
                        }
                        else if (child.getNodeName().equals("Playcount")) {
                            playcount = Integer.parseInt(child.getFirstChild().getNodeValue());
                        }
                    }

                    // A File with no Uri is dropped. A missing Rating or Playcount is sent as 0.
                    if (uri != null)
                        ingest.updateTrackStats(uri, rating, playcount);
                }
                // Reached only if every File was processed without throwing; endTransaction in the
                // finally block runs either way.
                ingest.setTransactionSuccessful();
            } catch (Throwable e) {
                GMLog.e(TAG, e);
            } finally {
                ingest.endTransaction();
            }
        } else {
            GMLog.e(TAG, "Stat file not found");
        }
    }
}
