/*
 * Declares one operation: a full scan of the given directory URIs using an IMusicIngest.
 */
package prirelor.gmmp.data.scanner;

import android.net.Uri;

import prirelor.gmmp.data.ingest.IMusicIngest;

public interface IMusicScanner {

	public void fullScan(Uri[] Directories, IMusicIngest Ingest);
}
