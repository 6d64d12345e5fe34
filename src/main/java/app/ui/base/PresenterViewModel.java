/*
 * Holds a presenter in a ViewModel, which Android keeps across configuration changes.
 */
package app.ui.base;

import androidx.lifecycle.ViewModel;

public class PresenterViewModel<T> extends ViewModel {
    public T presenter;
}
