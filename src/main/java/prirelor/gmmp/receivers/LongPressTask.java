package prirelor.gmmp.receivers;

import java.util.TimerTask;

/** A headset button held for a second: skips to the next track. */
final class LongPressTask extends TimerTask {
    private final BluetoothBroadcastReceiver receiver;

    LongPressTask(BluetoothBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.longPressTimer = null;
        receiver.handler.sendEmptyMessage(MessageHandler.NEXT);
    }
}
