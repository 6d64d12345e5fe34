/*
 * Calls the wrapped resolver with the receiver and the fixed resId. When the result is null it
 * throws IllegalStateException naming the KProperty passed as the second argument.
 */
package app.helpers;

import kotlin.jvm.functions.Function2;

public final class NonNullResourceResolver implements Function2 {
    public final Function2 resolver;
    public final int resId;

    public NonNullResourceResolver(Function2 resolver, int resId) {
        this.resolver = resolver;
        this.resId = resId;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        kotlin.reflect.KProperty property = (kotlin.reflect.KProperty) obj2;
        int resId = this.resId;

        Object value = this.resolver.invoke(obj, Integer.valueOf(resId));
        if (value == null) {
            // For example, id 42 and a property named header give "Resource ID 42 for 'header' not
            // found."
            throw new IllegalStateException("Resource ID " + resId + " for '" + property.getName() + "' not found.");
        }
        return value;
    }
}
