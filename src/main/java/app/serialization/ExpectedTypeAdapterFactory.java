/*
 * Wraps one delegate adapter so that it is offered only for requested types whose raw class is
 * this.type or a subtype of it, and a returns null for every other type. For example, with type
 * Number a request for Integer matches and a request for String does not. The returned adapter's b
 * passes the reader to the delegate. If the delegate returns a non-null value that is not an
 * instance of the requested raw class, b throws x_2 with a message naming both classes, followed
 * by reader.O() after "at path". Its c forwards straight to the delegate.
 */
package app.serialization;

import a4.D_2;
import a4.E_2;
import a4.j_2;
import a4.x_2;

import i4.c_2;

public final class ExpectedTypeAdapterFactory implements E_2 {
    public final D_2 delegate;
    public final Class type;

    public ExpectedTypeAdapterFactory(Class cls, D_2 adapter) {
        this.type = cls;
        this.delegate = adapter;
    }

    @Override
    public final <T2> D_2<T2> a(j_2 gson, h4.a_2<T2> typeToken) {
        Class<? super T2> rawType = typeToken.a;
        if (!this.type.isAssignableFrom(rawType)) {
            return null;
        }
        return (D_2<T2>) new D_2<Object>() {
            @Override
            public final Object b(i4.a_2 reader) {
                Object value = delegate.b(reader);
                // A null result skips the instance check and is returned as is.
                if (value != null) {
                    Class cls = rawType;
                    if (!cls.isInstance(value)) {
                        StringBuilder message = new StringBuilder("Expected a ");
                        message.append(cls.getName());
                        message.append(" but was ");
                        message.append(value.getClass().getName());
                        message.append("; at path ");
                        message.append(reader.O());
                        throw new x_2(message.toString());
                    }
                }
                return value;
            }

            @Override
            public final void c(c_2 writer, Object obj) {
                delegate.c(writer, obj);
            }
        };
    }

    @Override
    public final String toString() {
        return "Factory[typeHierarchy=" + this.type.getName() + ",adapter=" + this.delegate + "]";
    }
}
