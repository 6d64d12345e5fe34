/*
 * Keeps a smart playlist's rules and sort settings, stores them as XML and turns them into one SQL
 * query over the library tables. save writes the fields and each rule's own serialization under a
 * SmartPlaylist root, and load reads the root's children back. getQuery joins the rules'
 * conditions and getQueryParams gives their values in the same order, so both must be built from
 * the same rules list. The file field records where the playlist was last loaded from or saved to,
 * and lastModified and delete act on it.
 */
package prirelor.gmmp.data.playlist;

import android.content.Context;
import android.util.Xml;

import prirelor.gmmp.util.GMLog;
import prirelor.gmmp.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A smart playlist kept in a .spl file: its rules (all or any must match), the field the tracks
 * are sorted by, and an optional limit. getQuery and getQueryParams give the library query.
 */
public class SmartPlaylistFile extends SmartPlaylist {
    private static final String TAG = "SmartPlaylistFile";
    private static final int VERSION = 1;

    /**
     * Field code passed to SmartRule.translateField for the ORDER BY; a code it maps to null
     * leaves the query unsorted.
     */
    private int sortField = 2;
    private boolean sortDescending;
    /**
     * Zero or less means no LIMIT clause.
     */
    private int limit;
    /**
     * True joins the rule conditions with AND, false with OR.
     */
    private boolean matchAll = true;
    private ArrayList<SmartRule> rules = new ArrayList<>();

    public SmartPlaylistFile() {
    }

    public SmartPlaylistFile(String name, int sortField, boolean sortDescending, int limit, boolean matchAll,
                             ArrayList<SmartRule> rules) {
        this.name = name;
        this.sortField = sortField;
        this.sortDescending = sortDescending;
        this.limit = limit;
        this.matchAll = matchAll;
        this.rules = rules != null ? rules : new ArrayList<SmartRule>();
    }

    public ArrayList<SmartRule> getRules() {
        return rules;
    }

    public long lastModified() {
        return file != null ? file.lastModified() : 0L;
    }

    /**
     * The library query for the tracks the rules select, with one "?" per rule.
     */
    public String getQuery() {
        // Each rule's condition is appended as it is, with no parentheses around it. With no rules
        // there is no WHERE and every track is selected. Example: two rules with matchAll false
        // give "WHERE c1 OR c2".
        StringBuilder where = new StringBuilder();
        for (SmartRule rule : rules) {
            if (where.length() > 0) {
                where.append(matchAll ? " AND " : " OR ");
            }
            where.append(rule.getQuery());
        }
        String sort = SmartRule.translateField(sortField);
        // The album, artist, album-artist and genre joins supply the columns a rule condition or
        // the sort can name. GROUP BY keeps one row per song_id even when a joined table matches
        // several rows for it.
        return "SELECT tracks.song_id AS _id, tracks.song_id, tracks.track_uri, tracks.track_no, tracks.track_name,"
                + " artists.artist, albums.album FROM tracks"
                + " LEFT JOIN artist_tracks ON artist_tracks.song_id=tracks.song_id"
                + " LEFT JOIN artists ON artists.artist_id=artist_tracks.artist_id"
                + " LEFT JOIN albums ON albums.album_id=tracks.album_id"
                + " LEFT JOIN albumartist_albums ON albumartist_albums.album_id=tracks.album_id"
                + " LEFT JOIN artists albumartist ON albumartist.artist_id=albumartist_albums.artist_id"
                + " LEFT JOIN genres ON genres.genre_id=tracks.genre_id"
                + (where.length() > 0 ? " WHERE " + where : "")
                + " GROUP BY tracks.song_id"
                + (sort != null ? " ORDER BY " + sort + (sortDescending ? " DESC" : "") : "")
                + (limit > 0 ? " LIMIT " + limit : "");
    }

    public String[] getQueryParams(Context context) {
        // One value per rule, in rule order, to bind to the "?" marks that getQuery places. The
        // two stay aligned only while rules is not changed between the calls.
        String[] params = new String[rules.size()];
        for (int i = 0; i < rules.size(); i++) {
            SmartRule rule = rules.get(i);
            params[i] = rule.getQueryParams(rule.getField(), rule.getOperator(), context);
        }
        return params;
    }

    public boolean delete() {
        return file != null && file.delete();
    }

    public boolean save(File target) {
        OutputStream out = null;
        try {
            // Missing parent folders are made first. The result of mkdirs is not checked, so a
            // failure there shows up when the stream is opened.
            File folder = target.getParentFile();
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            out = new FileOutputStream(target);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "SmartPlaylist");
            XmlUtil.writeElement(serializer, "", "Version", String.valueOf(VERSION));
            XmlUtil.writeElement(serializer, "", "Name", name != null ? name : "");
            XmlUtil.writeElement(serializer, "", "SortField", String.valueOf(sortField));
            XmlUtil.writeElement(serializer, "", "SortDescending", String.valueOf(sortDescending));
            XmlUtil.writeElement(serializer, "", "Limit", String.valueOf(limit));
            XmlUtil.writeElement(serializer, "", "MatchAll", String.valueOf(matchAll));
            serializer.startTag("", "Rules");
            // Each rule writes its own element; load reads back only children named Rule.
            for (SmartRule rule : rules) {
                rule.serialize(serializer, "");
            }
            serializer.endTag("", "Rules");
            serializer.endTag("", "SmartPlaylist");
            serializer.endDocument();
            // file moves to target only after the whole document is written, so a failed save
            // keeps the earlier file reference.
            file = target;
            return true;
        } catch (Exception e) {
            GMLog.e(TAG, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public boolean load(File source) {
        // file and name are set before parsing, so they change even when the parse later fails.
        // Example: "Road.spl" gives the name "Road"; the pattern is case-sensitive, so "Road.SPL"
        // keeps its extension.
        file = source;
        name = source.getName().replaceAll("\\.spl$", "");
        InputStream in = null;
        try {
            in = new FileInputStream(source);
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            NodeList nodes = document.getDocumentElement().getChildNodes();
            // Only rules is emptied first; any other field missing from the XML keeps its current
            // value.
            rules = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                // The element's first child holds its text; an empty element gives "".
                String text = node.getFirstChild() != null ? node.getFirstChild().getNodeValue() : "";
                switch (node.getNodeName()) {
                    case "Name":
                        // An empty Name element keeps the name taken from the file name.
                        if (text.length() > 0) {
                            name = text;
                        }
                        break;
                    case "SortField":
                        // A value that is not a number throws NumberFormatException, caught below.
                        // load then returns false, with the fields read before it already changed.
                        sortField = Integer.parseInt(text.trim());
                        break;
                    case "SortDescending":
                        sortDescending = Boolean.parseBoolean(text.trim());
                        break;
                    case "Limit":
                        limit = Integer.parseInt(text.trim());
                        break;
                    case "MatchAll":
                        matchAll = Boolean.parseBoolean(text.trim());
                        break;
                    case "Rules":
                        NodeList ruleNodes = node.getChildNodes();
                        for (int j = 0; j < ruleNodes.getLength(); j++) {
                            if ("Rule".equals(ruleNodes.item(j).getNodeName())) {
                                SmartRule rule = new SmartRule();
                                rule.deserialize(ruleNodes.item(j));
                                rules.add(rule);
                            }
                        }
                        break;
                    // Version and whitespace text nodes land here and are ignored.
                    default:
                        break;
                }
            }
            return true;
        } catch (Exception e) {
            GMLog.e(TAG, e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
