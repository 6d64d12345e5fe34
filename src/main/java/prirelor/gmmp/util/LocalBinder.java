/*
 * Binder holding its service through a weak reference, so getService returns null once that
 * service is garbage-collected.
 */
package prirelor.gmmp.util;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class LocalBinder<S> extends Binder
{
    private WeakReference<S> m_Service;

    public LocalBinder(S Service)
    {
        m_Service = new WeakReference<S>(Service);
    }

    public S getService()
    {
        return (m_Service.get());
    }
}
