package prirelor.gmmp.receivers;

import java.util.TimerTask;

/**
 * Ends the window after a Bluetooth connection change in which explicit play and pause keys are
 * taken as they are.
 */
final class ConnectionStateTask extends TimerTask {
    private final BluetoothBroadcastReceiver receiver;

    ConnectionStateTask(BluetoothBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.connectionTimer = null;
    }
}
