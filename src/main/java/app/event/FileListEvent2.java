/*
 * Immutable wrapper around a raw ArrayList of files, stored by reference as passed.
 */
package app.event;

import java.util.ArrayList;

public final class FileListEvent2 {
    public final ArrayList files;
    public FileListEvent2(ArrayList o) {
        files = o;}
}
