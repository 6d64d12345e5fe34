package prirelor.gmmp.data.scanner;

import prirelor.gmmp.core.MusicService;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Hands files the player changed (edited tags, saved art) to the device's media scanner, so other
 * apps see them.
 */
public class MediaScanner implements MediaScannerConnection.OnScanCompletedListener {
    private MusicService service;

    public MediaScanner(MusicService service) {
        this.service = service;
    }

    public void scan(String path) {
        if (service != null && path != null) {
            MediaScannerConnection.scanFile(service.getApplicationContext(), new String[]{path}, null, this);
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }

    public void release() {
        service = null;
    }
}
