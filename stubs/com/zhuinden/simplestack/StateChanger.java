// Stand-in for simple-stack (com.zhuinden:simple-stack, not served): receives each history change
// of a Backstack and reports when it has been applied.
package com.zhuinden.simplestack;

public interface StateChanger {
    void handleStateChange(StateChange stateChange, Callback completionCallback);

    interface Callback {
        void stateChangeComplete();
    }
}
