/*
 * Static helpers: a regex replace-all that compiles its pattern on every call, and a bridge
 * exposing a preference as a stream whose subscription is scoped to the owner's lifecycle.
 */
package app.ui.preferences;

import app.helpers.LiveDataFlows;

import androidx.lifecycle.LifecycleOwner;

import java.util.regex.Pattern;

import optional.Preference2;

import autodispose2.ObservableSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

public abstract class LifecycleUtilsKt {
    public static String regexReplace(String regex, String input, String replacement) {
        return Pattern.compile(regex).matcher(input).replaceAll(replacement);
    }

    public static ObservableSubscribeProxy lifecycleFlow(LifecycleOwner owner, Preference2 preference2) {
        return LiveDataFlows.asFlow(preference2, AndroidLifecycleScopeProvider.from(owner.getLifecycle()));
    }
}
