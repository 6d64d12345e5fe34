package prirelor.gmmp.receivers;

import android.os.Message;

import java.util.TimerTask;

/**
 * Fires once the presses of one key have stopped coming: hands the counted edges and the key to
 * the receiver's handler and starts counting afresh.
 */
final class KeyActionTask extends TimerTask {
    private final BluetoothBroadcastReceiver receiver;
    private final int keyCode;
    private final boolean up;

    KeyActionTask(BluetoothBroadcastReceiver receiver, int keyCode, boolean up) {
        this.receiver = receiver;
        this.keyCode = keyCode;
        this.up = up;
    }

    @Override
    public void run() {
        int edges = receiver.pressCount;
        // A task that fires on a press (the key is still down) marks the count as held: the
        // matching release then only resets it.
        receiver.pressCount = up ? 0 : -1;
        receiver.lastKeyCode = 0;
        Message message = receiver.handler.obtainMessage(edges, keyCode, 0);
        receiver.handler.sendMessage(message);
    }
}
