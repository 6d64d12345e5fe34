/*
 * Ignores the field class it is given and always answers with Kotlin's shared empty list; INSTANCE
 * is a ready shared instance.
 */
package query;

import kotlin.collections.EmptyList;
import kotlin.reflect.KClass;
import app.query.NamedField;

import java.util.List;

/**
 * A JoinProvider that returns no joins.
 */
public final class NoJoins implements JoinProvider {
    public static final NoJoins INSTANCE = new NoJoins();

    @Override
    public final List<Join> getJoins(KClass<? extends NamedField> fields) {
        return EmptyList.INSTANCE;
    }
}
