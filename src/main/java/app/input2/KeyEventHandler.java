/*
 * List item that reacts to key events; destroy is a final no-op for all subclasses.
 */
package app.input2;

import android.view.KeyEvent;

import app.list.ListItem;

public abstract class KeyEventHandler implements ListItem {
    @Override
    public final void destroy() {
    }

    public abstract boolean onKeyEvent(int keyCode, KeyEvent keyEvent);
}
