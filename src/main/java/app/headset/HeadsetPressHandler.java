/*
 * Decides which press gesture a run of button presses forms, per key code. pendingPresses holds
 * each key's PressState. A PressRunnable posted on the handler rechecks that state and reposts
 * itself while newer presses keep arriving inside a 500 ms window. Once the run settles, it
 * reports one of six gestures to its PressCallback and removes the key's entry.
 */
package app.headset;

import android.os.Handler;

import java.util.HashMap;

public final class HeadsetPressHandler {

    /**
     * run needs an entry for its key to be present, and removes that entry after reporting.
     */
    public final HashMap<Integer, PressState> pendingPresses = new HashMap<>();
    /**
     * The no-argument Handler uses the Looper of the thread constructing this object, so reposted
     * checks run on that thread.
     */
    public final Handler handler = new Handler();

    public interface PressCallback {
        void onDoublePress(int keyCode);

        void onDoublePressAndHold(int keyCode);

        void onSinglePress(int keyCode);

        void onSinglePressAndHold(int keyCode);

        void onTriplePress(int keyCode);

        void onTriplePressAndHold(int keyCode);
    }

    /**
     * run treats lastKind equal to pressCount as a plain press and any difference as a hold. It
     * stops waiting once pressCount reaches 3.
     */
    public static final class PressState {
        public int lastKind;
        public int pressCount;
        public long timestamp;
    }

    public final class PressRunnable implements Runnable {

        public final int keyCode;
        public final PressCallback target;
        /**
         * The press timestamp this runnable was scheduled for; a different timestamp in the state
         * means a newer press came in after scheduling.
         */
        public final long scheduledAt;

        public PressRunnable(int keyCode, PressCallback target, long scheduledAt) {
            this.keyCode = keyCode;
            this.target = target;
            this.scheduledAt = scheduledAt;
        }

        @Override
        public final void run() {
            long currentTimeMillis = System.currentTimeMillis();
            PressState pressState = HeadsetPressHandler.this.pendingPresses.get(this.keyCode);

            // A newer press arrived: wait until the press sequence settles
            if (
                pressState.timestamp != this.scheduledAt &&
                currentTimeMillis - pressState.timestamp < 500 &&
                pressState.pressCount < 3
            ) {
                // Waits out what remains of the newest press's 500 ms. A press at T checked at
                // T+200 reposts with a 300 ms delay, keyed to T, so the next check matches unless
                // yet another press arrives.
                HeadsetPressHandler.this.handler.postDelayed(
                    new PressRunnable(
                        this.keyCode,
                        this.target,
                        pressState.timestamp),
                    500 - (currentTimeMillis - pressState.timestamp));
                return;
            }

            // lastKind 1 and 2 pick single and double; every other value is reported as triple.
            if (pressState.lastKind == pressState.pressCount) {

                if (pressState.lastKind == 1) {
                    this.target.onSinglePress(this.keyCode);
                } else if (pressState.lastKind == 2) {
                    this.target.onDoublePress(this.keyCode);
                } else {
                    this.target.onTriplePress(this.keyCode);
                }

            } else {

                if (pressState.lastKind == 1) {
                    this.target.onSinglePressAndHold(this.keyCode);
                } else if (pressState.lastKind == 2) {
                    this.target.onDoublePressAndHold(this.keyCode);
                } else {
                    this.target.onTriplePressAndHold(this.keyCode);
                }
            }
            // Removed only after reporting, so a reposted check still finds the entry.
            HeadsetPressHandler.this.pendingPresses.remove(Integer.valueOf(this.keyCode));
        }
    }
}
