/*
 * Unrelated helpers gathered in one stateless class. As an RxJava BiFunction it is the reducer
 * that FallbackAlbumArtSearch uses to join the result lists of its searches. It also serves as a
 * ContainerFactory and a Dispatcher.Handler, and offers static helpers for arithmetic, string
 * building, list items and ViewModelProvider creation.
 */
package albumart.search;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import app.widgets.ListItem;

import app.registry.DependencyContainer;
import app.registry.ContainerFactory;

import dispatch.Dispatcher;

import java.util.List;

import app.collections.ListUtils;

import io.reactivex.rxjava3.functions.BiFunction;

import androidx.lifecycle.viewmodel.CreationExtras;

public final class SearchHelpers implements BiFunction, ContainerFactory, Dispatcher.Handler {

    /**
     * Shifts, scales, then adds the base. For example, value 5, offset 1, scale 2 and base 10 give
     * (5 - 1) * 2 + 10 = 18.
     */
    public static float lerpScaled(float value, float offset, float scale, float base) {
        return (value - offset) * scale + base;
    }

    /**
     * Counts the characters of the decimal form, sign included. For example, -42 gives 3, so an
     * offset of 1 yields 4.
     */
    public static int digitCountOffset(int number, int offset) {
        return String.valueOf(number).length() + offset;
    }

    public static ListItem createLabeled(int id, String label) {
        app.widgets.ListItem item = new app.widgets.ListItem(id);
        item.setLabel(label);
        return item;
    }

    /**
     * Returns everything the builder holds, not just the appended part. A builder that already
     * holds "a", given 3 and "b", returns "a3b"; concatAll works the same way.
     */
    public static String appendAndBuild(int number, String suffix, StringBuilder builder) {
        builder.append(number);
        builder.append(suffix);
        return builder.toString();
    }

    public static String concatAll(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder.toString();
    }

    /**
     * Only store, factory and the second extras reach the provider; from and key have no effect on
     * the result.
     */
    public static ViewModelProvider createTransition(CreationExtras from, String key, ViewModelStore store, ViewModelProvider.Factory factory, CreationExtras to) {
        return new ViewModelProvider(store, factory, to);
    }

    @Override
    public Object create(DependencyContainer container) {
        return FirebaseInstallationsRegistrar.a(container);
    }

    /**
     * This is the reducer step: aObj is the list built so far, bObj is the newly arrived list, and
     * the new list is passed to ListUtils.concat ahead of the accumulated one.
     */
    @Override
    public Object apply(Object aObj, Object bObj) {
        List first = (List) aObj;
        List second = (List) bObj;
        return ListUtils.concat(second, first);
    }

    /**
     * The boolean has no effect on the call; the callback always receives the dispatcher.
     */
    @Override
    public void handle(Dispatcher.Callback callback, Dispatcher dispatcher, boolean flag) {
        callback.deliver(dispatcher);
    }
}
