/*
 * Adapts MusicService to MediaController.MediaPlayerControl by forwarding each query and command
 * to the service held in m_MusicService. Once destroy clears that reference, every query returns 0
 * or false and every command does nothing, so a controller may keep calling it after the service
 * is gone.
 */
package prirelor.gmmp;

import android.widget.MediaController;

import prirelor.gmmp.core.MusicService;

/**
 * An implementation of MediaPlayerControl for the MusicService
 */
public class MusicPlayerControl implements MediaController.MediaPlayerControl
{
    MusicService m_MusicService;

    public MusicPlayerControl(MusicService musicService)
    {
        // Java assertions run only when enabled, so a null service can still be stored here; the
        // null checks below cover that case.
        assert (musicService != null);
        m_MusicService = musicService;
    }

    /**
     * Drops the service reference; the object stays callable but inert.
     */
    public void destroy() { m_MusicService = null; };

    /** The older service exposes no audio session: 0, as for no session. */
    public int getAudioSessionId()
    {
        return 0;
    }

    public int getBufferPercentage()
    {
        return m_MusicService != null ? m_MusicService.getBufferPercentage() : 0;
    }

    public int getCurrentPosition()
    {
        return m_MusicService != null ? m_MusicService.getCurrentPosition() : 0;
    }

    public int getDuration()
    {
        return m_MusicService != null ? m_MusicService.getDuration() : 0;
    }

    public boolean isPlaying()
    {
        return m_MusicService != null ? m_MusicService.isPlaying() : false;
    }

    public void pause()
    {
        if (m_MusicService != null)
            m_MusicService.pause();
    }

    public void seekTo(int pos)
    {
        if (m_MusicService != null)
            m_MusicService.seekTo(pos);
    }

    public void start()
    {
        if (m_MusicService != null)
            m_MusicService.start();
    }

    public boolean canPause() { return m_MusicService != null ? m_MusicService.canPause() : false; }

    public boolean canSeekBackward()
    {
        return m_MusicService != null ? m_MusicService.canSeekBackward() : false;
    }

    public boolean canSeekForward()
    {
        return m_MusicService != null ? m_MusicService.canSeekForward() : false;
    }

};
