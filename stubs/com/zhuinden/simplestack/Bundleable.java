// Stand-in for simple-stack (com.zhuinden:simple-stack, not served): an object that saves itself
// to a StateBundle and restores from one.
package com.zhuinden.simplestack;

import com.zhuinden.statebundle.StateBundle;

public interface Bundleable {
    StateBundle toBundle();

    void fromBundle(StateBundle bundle);
}
