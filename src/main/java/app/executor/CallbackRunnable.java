/*
 * Runs one of two callbacks chosen by kind, with its inputs passed in three untyped slots. Kind 0
 * takes an ExecutorHub, a Runnable and an ErrorReporter and hands the task on to the hub's
 * executor. DelayedSchedule builds it this way, so the scheduler thread only passes the work
 * along.
 */
package app.executor;

import android.view.View;

import androidx.fragment.app.K_2;
import androidx.fragment.app.T_2;

import app.executor.callbacks.ReportingRunnable;

import collections.LookupMap;
import androidx.fragment.app.Fragment;

public final class CallbackRunnable
        implements Runnable
{
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public CallbackRunnable(final Object first, final Object second, final Object third, final int kind)
    {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run()
    {
        // Any kind other than 0 takes the default branch, which casts first and second to T_2.c_2
        // and third to the e_2.g_2 type; wrong types throw ClassCastException.
        switch (kind) {
            case 0:
                final ExecutorHub owner = (ExecutorHub) first;
                final Runnable task = (Runnable) second;
                final ErrorReporter errorHandler = (ErrorReporter) third;

                owner.executor
                        .execute(new ReportingRunnable(1, task, errorHandler));
                break;

            default:
                final androidx.fragment.app.e_2.g_2 transitionImpl = (androidx.fragment.app.e_2.g_2) third;
                final Fragment inFragment = ((T_2.c_2) first).c;
                final Fragment outFragment = ((T_2.c_2) second).c;
                final boolean inIsPop = transitionImpl.o;
                final LookupMap<String, View> namedViews = transitionImpl.n;

                K_2.a(inFragment, outFragment, inIsPop, namedViews);
                break;
        }
    }
}
