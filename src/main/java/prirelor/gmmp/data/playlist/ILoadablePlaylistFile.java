/*
 * Contract for playlist files read with a named encoding, then listed and closed.
 */
package prirelor.gmmp.data.playlist;

import prirelor.gmmp.core.ITrack;

import java.util.ArrayList;

public interface ILoadablePlaylistFile {

    void read(String Encoding);
    void close();

    ArrayList<ITrack> getTracks();
}
