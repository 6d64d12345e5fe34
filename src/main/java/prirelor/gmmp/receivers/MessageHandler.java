package prirelor.gmmp.receivers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import prirelor.gmmp.core.MusicService;

/**
 * Runs the headset receiver's key actions on the main thread. Messages 100-104 are the plain
 * next, previous, fast-forward, rewind and stop keys; any other message is a counted key: what
 * is the number of key edges (a press and a release count two) and arg1 the key code.
 */
final class MessageHandler extends Handler {
    static final int NEXT = 100;
    static final int PREVIOUS = 101;
    static final int FAST_FORWARD = 102;
    static final int REWIND = 103;
    static final int STOP = 104;

    private final MusicService service;

    MessageHandler(MusicService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case NEXT:
                service.next();
                return;
            case PREVIOUS:
                service.previous();
                return;
            case FAST_FORWARD:
                service.seekStep(true);
                return;
            case REWIND:
                service.seekStep(false);
                return;
            case STOP:
                service.stop();
                return;
            default:
                break;
        }

        // Edges round up to presses: 1 or 2 edges are one press, 3 or 4 two presses.
        int presses = (msg.what + 1) / 2;
        if (presses <= 0) {
            return;
        }
        switch (msg.arg1) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // One press plays or pauses, two skip forward, three or more skip back.
                if (presses == 1) {
                    service.togglePause();
                } else if (presses == 2) {
                    service.next();
                } else {
                    service.previous();
                }
                return;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                service.next();
                return;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                service.previous();
                return;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                for (int i = 0; i < presses; i++) {
                    service.seekStep(true);
                }
                return;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                for (int i = 0; i < presses; i++) {
                    service.seekStep(false);
                }
                return;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                service.stop();
                return;
            default:
                break;
        }
    }
}
