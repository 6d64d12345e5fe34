/*
 * Component factory that builds a LibraryVersion when the component is requested. It fetches the
 * Context from the lookup, lets the extractor derive the version string from it, and pairs that
 * string with the fixed name.
 */
package app.version;

import app.components.ComponentLookup;
import app.components.InstanceFactory;

import android.content.Context;

public final class VersionComponentRegistrar implements InstanceFactory {
    public final VersionComponents.VersionExtractor<Context> extractor;
    public final String name;

    public VersionComponentRegistrar(String name, VersionComponents.VersionExtractor<Context> versionExtractor) {
        this.name = name;
        this.extractor = versionExtractor;
    }

    @Override
    public final Object create(ComponentLookup lookup) {
        // If the extractor returns null, the LibraryVersion constructor reports it and throws.
        return new LibraryVersion(this.name, this.extractor.extract((Context) lookup.get(Context.class)));
    }
}
