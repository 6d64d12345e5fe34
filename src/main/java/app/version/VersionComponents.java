/*
 * Builds component specs that each provide a VersionRecord. createVersionComponent wraps an
 * already built LibraryVersion in a ConstantFactory and declares no dependencies.
 * createHeartBeatComponent declares a dependency on Context and leaves building the record to a
 * VersionComponentRegistrar, so the version is read from the Context at lookup time.
 */
package app.version;

import app.components.ComponentDependency;
import app.components.ComponentSpec;
import app.components.ConstantFactory;
import app.components.QualifiedType;
import app.support.ErrorLogger;

import android.content.Context;

import java.util.HashSet;

public final class VersionComponents {

    public static ComponentSpec<?> createVersionComponent(String libraryName, String version) {
        // The record is built eagerly, so a null version fails here, when the spec is created, not
        // when the component is looked up.
        final LibraryVersion libraryVersion = new LibraryVersion(libraryName, version);
        HashSet hashSet = new HashSet();
        HashSet hashSet2 = new HashSet();
        HashSet hashSet3 = new HashSet();
        hashSet.add(QualifiedType.of(VersionRecord.class));
        return new ComponentSpec(null, new HashSet(hashSet), new HashSet(hashSet2), 0, 1, new ConstantFactory(libraryVersion), hashSet3);
    }


    public static ComponentSpec<?> createHeartBeatComponent(String libraryName, VersionExtractor<Context> versionExtractor) {
        VersionComponentRegistrar versionComponentRegistrar = new VersionComponentRegistrar(libraryName, versionExtractor);
        HashSet hashSet = new HashSet();
        HashSet hashSet2 = new HashSet();
        HashSet hashSet3 = new HashSet();
        hashSet.add(QualifiedType.of(VersionRecord.class));
        ComponentDependency dependency = ComponentDependency.of(Context.class);
        // A component may not depend on a type it provides. If the Context dependency's target is
        // among the provided types, the error is reported and null is returned.
        if (!hashSet.contains(dependency.target)) {
            hashSet2.add(dependency);
            return new ComponentSpec(null, new HashSet(hashSet), new HashSet(hashSet2), 0, 1, versionComponentRegistrar, hashSet3);
        }
        ErrorLogger.reportIllegalArgument("Components are not allowed to depend on interfaces they themselves provide.");
        return null;
    }

    /**
     * Supplies a version string given a Context; the type parameter T is not used by the method.
     */
    public interface VersionExtractor<T> {
        String extract(Context context);
    }


}
