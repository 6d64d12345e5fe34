/*
 * Queues file paths for the Android media scanner and counts scans still pending. IngestPath
 * raises the count and queues the path, connecting on first use; onMediaScannerConnected drains
 * the queue into scanFile, and each onScanCompleted callback lowers the count that getQueueSize
 * reports.
 */
package prirelor.gmmp.data.ingest;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.concurrent.ConcurrentLinkedQueue;

public class DefaultIngest implements MediaScannerConnection.MediaScannerConnectionClient
  {
  boolean                m_Connected;
  MediaScannerConnection m_MediaScanner;
  ConcurrentLinkedQueue<String>
                         m_ScanQueue = new ConcurrentLinkedQueue<String>();
  /**
   * Goes up by one per IngestPath call and down by one per onScanCompleted callback, so it returns
   * to zero once each queued scan has reported back.
   */
  int                    m_Remaining = 0;
  
  public DefaultIngest(Context TheContext)
    {
    m_MediaScanner = new MediaScannerConnection(TheContext, this);
    }
  
  public void     IngestPath(String Path)
    {
    m_Remaining++;
    // Connect to the scanner on the first queued path
    if (!m_Connected)
      {
      m_MediaScanner.connect();
      m_Connected = true;
      }
    m_ScanQueue.add(Path);
    // Once connected, the path is scanned now; before that, the connection callback drains the queue.
    if (m_MediaScanner.isConnected())
      onMediaScannerConnected();
    }
  
  public int      getQueueSize()
    {
    return(m_Remaining);
    }
  
  public void     onMediaScannerConnected()
    {
    m_Connected = true;
    String path;
    while ((path = m_ScanQueue.poll()) != null)
      m_MediaScanner.scanFile(path, null);
    }

  public void     onScanCompleted(String Path, Uri TheUri)
    {
    m_Remaining--;
    }
  
  }
