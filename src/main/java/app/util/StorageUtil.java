/*
 * Maps a File on removable storage to a Storage Access Framework DocumentFile built from a write
 * grant the user persisted, so the app can open such files for writing. Under all-files access, on
 * the primary external storage, outside any known root, or with no covering grant, a plain file
 * DocumentFile is used instead. Removable roots and granted tree URIs are loaded lazily into
 * static fields and reused by later calls.
 */
package app.util;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;
import app.util3.DebugLog;
import logging.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class StorageUtil {
    /**
     * String forms of persisted URI grants with write permission; null until loadGrantedUris first
     * runs.
     */
    public static HashSet grantedTreeUris;
    /**
     * Removable storage root paths; null until getExternalStorageRoots first builds the list.
     */
    public static ArrayList externalStorageRoots;
    /**
     * Storage root path to a tree URI granted for that whole volume, filled by getDocumentFileFor.
     */
    public static final Hashtable<String, String> rootCache;

    static {
        String[] candidatePaths = {"/sdcard-ext", "/storage/sdcard1", "/mnt/extSdCard", "/Removable", "/mnt/external_SD", "/mnt/external", "/storage/ext_sd", "/storage/external_SD"};
        rootCache = new Hashtable<>();
        Objects.toString(Environment.getExternalStorageDirectory());
        Objects.toString(Environment.getExternalStorageDirectory());
        HashSet mountPoints = new HashSet();
        for (int i = 0; i < 8; i++) {
            File file = new File(candidatePaths[i]);
            if (file.exists()) {
                try {
                    file = file.getCanonicalFile();
                } catch (IOException e) {
                    DebugLog.logError("StorageUtil", e.getMessage());
                }
                String absolutePath = file.getAbsolutePath();
                if (!mountPoints.contains(absolutePath) && file.isDirectory()) {
                    mountPoints.add(absolutePath);
                }
            }
        }
    }

    // Uses a granted tree URI on the storage root's volume that covers the file; whole-volume grants are remembered.
    public static DocumentFile getDocumentFileFor(Context context, File file) {
        // With all-files access on API 30 and up, plain file access is enough, so no grant is
        // looked up.
        if (Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
            return DocumentFile.fromFile(file);
        }
        String storageRoot = findStorageRoot(context, file);
        // Files on the primary external storage or outside any known root skip the grant lookup.
        if (storageRoot != null && !storageRoot.equals(FileResolver.canonicalPathOf(Environment.getExternalStorageDirectory()))) {
            Hashtable<String, String> hashtable = rootCache;
            String treeUri = hashtable.get(storageRoot);
            DocumentFile documentFile;
            if (treeUri == null) {
                if (grantedTreeUris == null) {
                    loadGrantedUris(context);
                }
                Iterator it = grantedTreeUris.iterator();
                // Takes the first granted URI whose tree lies on this root's volume and covers the
                // file. Only a grant for the whole volume is cached per root.
                String grantedUri = null;
                boolean wholeVolume = false;
                // Tree document IDs are taken as volume:folder, the volume being the root's last
                // path part: root /storage/1234-ABCD gives the prefix 1234-ABCD:.
                String volumePrefix = new File(storageRoot).getName() + ":";
                while (grantedUri == null && it.hasNext()) {
                    String candidate = (String) it.next();
                    String docId;
                    try {
                        docId = DocumentsContract.getTreeDocumentId(Uri.parse(candidate));
                    } catch (IllegalArgumentException e) {
                        // A URI that is not a tree throws here and is skipped.
                        continue;
                    }
                    if (docId != null && docId.startsWith(volumePrefix)) {
                        String folder = docId.substring(volumePrefix.length());
                        String filePath = file.getAbsolutePath().substring(storageRoot.length() + 1);
                        // Grant 1234-ABCD:Music covers Music/a.mp3 and Music itself but not
                        // Musicals/b.mp3, thanks to the slash check; an empty folder covers the
                        // whole volume.
                        if (folder.isEmpty() || filePath.equals(folder) || filePath.startsWith(folder + "/")) {
                            grantedUri = candidate;
                            wholeVolume = folder.isEmpty();
                        }
                    }
                }
                if (grantedUri != null) {
                    documentFile = buildDocumentFile(context, grantedUri, relativeDocumentPath(grantedUri, storageRoot, file));
                    if (wholeVolume) {
                        // A folder grant is not cached because other files on the same root may
                        // lie outside that folder.
                        hashtable.put(storageRoot, grantedUri);
                    }
                } else {
                    // With no matching grant nothing is cached, so the next call tries again, and
                    // this one falls back to the plain file.
                    documentFile = null;
                }
            } else {
                documentFile = buildDocumentFile(context, treeUri, relativeDocumentPath(treeUri, storageRoot, file));
            }
            return documentFile == null ? DocumentFile.fromFile(file) : documentFile;
        }
        return DocumentFile.fromFile(file);
    }

    /**
     * Builds the URI of the tree's own document and appends the encoded relative path to its text;
     * a URI without a document ID gives null.
     */
    public static DocumentFile buildDocumentFile(Context context, String treeUri, String relativePath) {
        Uri uriParse = Uri.parse(treeUri);
        String treeDocumentId = DocumentsContract.getTreeDocumentId(uriParse);
        if (DocumentsContract.isDocumentUri(context, uriParse)) {
            treeDocumentId = DocumentsContract.getDocumentId(uriParse);
        }
        if (treeDocumentId != null) {
            Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(uriParse, treeDocumentId);
            if (documentUri == null) {
                throw new NullPointerException("Failed to build documentUri from a tree: " + uriParse);
            }
            StringBuilder sb = new StringBuilder();
            sb.append((Object) documentUri);
            // Uri.encode also encodes slashes, so the appended text extends the document ID
            // itself: ID 1234-ABCD:Music plus /a.mp3 gives 1234-ABCD:Music/a.mp3.
            sb.append(Uri.encode(relativePath));
            Uri fileUri = Uri.parse(sb.toString());
            return DocumentFile.fromSingleUri(context, fileUri);
        }
        LogUtils.warn("Could not get document ID from Uri: ", uriParse);
        return null;
    }

    /**
     * Returns the first root, in list order, whose text starts the canonical path of the file, or
     * null.
     */
    public static String findStorageRoot(Context context, File file) {
        List<String> roots = getExternalStorageRoots(context);
        try {
            file = file.getCanonicalFile();
        } catch (Exception e) {
            // Falls back to the path as given.
        }
        ArrayList<String> rootList = (ArrayList) roots;
        int size = rootList.size();
        int i = 0;
        while (i < size) {
            String root = rootList.get(i);
            i++;
            if (file.getAbsolutePath().startsWith(root)) {
                return root;
            }
        }
        return null;
    }

    /**
     * Cuts each app-specific directory at /Android/data to find its volume root, so
     * /storage/1234-ABCD/Android/data/pkg/files/external gives /storage/1234-ABCD; the primary
     * storage root is left out. The list is built once, so later calls return the same list even
     * if volumes change.
     */
    public static List<String> getExternalStorageRoots(Context context) {
        if (externalStorageRoots == null) {
            externalStorageRoots = new ArrayList();
            for (File file : context.getExternalFilesDirs("external")) {
                if (file != null) {
                    String canonicalPath = FileResolver.canonicalPathOf(file);
                    int dataIndex = canonicalPath.lastIndexOf("/Android/data");
                    if (dataIndex >= 0 && !canonicalPath.substring(0, dataIndex)
                            .equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        externalStorageRoots.add(canonicalPath.substring(0, dataIndex));
                    }
                }
            }
            // /storage/sdcard1 is a fallback used only when no other root was found and that path
            // exists.
            if (externalStorageRoots.isEmpty() && new File("/storage/sdcard1").exists()) {
                externalStorageRoots.add("/storage/sdcard1");
            }
        }
        return externalStorageRoots;
    }

    // Path of the file below the storage root, without the part the tree URI already covers.
    public static String relativeDocumentPath(String treeUri, String storageRoot, File file) {
        String relativePath = file.getAbsolutePath().substring(storageRoot.length() + 1);
        try {
            String decodedUri = URLDecoder.decode(treeUri, "utf-8");
            int colonIndex = decodedUri.lastIndexOf(":");
            if (colonIndex >= 0) {
                // The text after the last colon of the decoded URI is the folder the tree covers,
                // and that many characters are cut off, keeping the slash: for a tree ending in
                // :Music and the path Music/a.mp3, 5 characters go, leaving /a.mp3; a whole-volume
                // tree keeps the full path.
                return relativePath.substring(decodedUri.length() - colonIndex - 1);
            }
            return relativePath;
        } catch (Exception e) {
            DebugLog.logException("StorageUtil", e);
            return relativePath;
        }
    }

    /**
     * Returns true without further checks under all-files access or outside removable roots;
     * otherwise the file's document URI path must start with the path of a persisted write grant.
     */
    public static boolean isWritableFile(Context context, File file) {
        if (Build.VERSION.SDK_INT < 30 || !Environment.isExternalStorageManager()) {
            String storageRoot = findStorageRoot(context, file);
            if (storageRoot != null && !storageRoot.equals(FileResolver.canonicalPathOf(Environment.getExternalStorageDirectory()))) {
                // Without a covering grant this is a plain file URI, whose path starts with no
                // tree path, giving false.
                Uri uri = getDocumentFileFor(context, file).getUri();
                if (grantedTreeUris == null) {
                    loadGrantedUris(context);
                }
                HashSet hashSet = grantedTreeUris;
                String path = uri.getPath();
                Iterator it = hashSet.iterator();
                do {
                    if (!it.hasNext()) {
                        return false;
                    }
                } while (!path.startsWith(Uri.parse((String) it.next()).getPath()));
            }
        }
        return true;
    }

    /**
     * Rebuilds the set from the app's persisted URI permissions, keeping only write grants.
     */
    public static void loadGrantedUris(Context context) {
        grantedTreeUris = new HashSet();
        Iterator it = context.getContentResolver().getPersistedUriPermissions().iterator();
        while (it.hasNext()) {
            UriPermission uriPermission = (UriPermission) it.next();
            if (uriPermission.isWritePermission()) {
                grantedTreeUris.add(uriPermission.getUri().toString());
            }
        }
    }

    public static OutputStream openWritableStream(Context context, File file) {
        try {
            // Mode rwt truncates existing content; a target that cannot be opened gives null after
            // logging.
            return context.getContentResolver().openOutputStream(getDocumentFileFor(context, file).getUri(), "rwt");
        } catch (FileNotFoundException e) {
            DebugLog.logErrorWithCause("StorageUtil", "Failed to open: " + file.getAbsolutePath(), e);
            return null;
        }
    }
}
