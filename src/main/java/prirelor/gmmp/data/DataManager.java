/*
 * Holds the app-wide music source, music ingest and media query provider in one lazily created
 * singleton. Setting a new source or ingest closes the previous one first, so the manager owns
 * whatever was set last. The finalizer closes the current source.
 */
package prirelor.gmmp.data;

import prirelor.gmmp.data.ingest.IMusicIngest;
import prirelor.gmmp.data.query.MediaQuery;
import prirelor.gmmp.data.source.IMusicSource;

public class DataManager {
    private static DataManager m_Instance;
    private IMusicSource m_DefaultMusicSource = null;
    private IMusicIngest m_DefaultMusicIngest = null;

    private DataManager() {
        m_DefaultMusicSource = null;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (m_DefaultMusicSource != null) {
                m_DefaultMusicSource.close();
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    synchronized public static DataManager getInstance() {
        if (m_Instance == null) {
            m_Instance = new DataManager();
        }

        return m_Instance;
    }

    public IMusicSource getMusicSource() {
        // The assert runs only when assertions are enabled; otherwise null is returned if no
        // source has been set.
        assert (m_DefaultMusicSource != null);
        return m_DefaultMusicSource;
    }

    public void setMusicSource(IMusicSource MusicSource) {
        // The old source is closed even when the same object is passed in again.
        if (m_DefaultMusicSource != null) {
            m_DefaultMusicSource.close();
        }
        m_DefaultMusicSource = MusicSource;
    }

    public IMusicIngest getMusicIngest() {
        assert (m_DefaultMusicIngest != null);
        return m_DefaultMusicIngest;
    }

    public void setMusicIngest(IMusicIngest MusicIngest) {
        if (m_DefaultMusicIngest != null) {
            m_DefaultMusicIngest.close();
        }
        m_DefaultMusicIngest = MusicIngest;
    }

    private MediaQuery m_Provider = null;

    /**
     * The library provider the older service and screens query (set by the service on start);
     * null before that.
     */
    public MediaQuery getProvider() {
        return m_Provider;
    }

    public void setProvider(MediaQuery provider) {
        m_Provider = provider;
    }

    /**
     * getProvider, getMediaQuery and getMediaSource all return this same field.
     */
    public MediaQuery getMediaQuery() {
        return m_Provider;
    }

    public MediaQuery getMediaSource() {
        return m_Provider;
    }
}
