/*
 * Two static pass-throughs: one hands four functions and characteristics to Collector.of, the
 * other completes a future with a response.
 */
package app.helpers;

import com.google.android.gms.internal.play_billing.zzbk;
import com.google.android.gms.internal.play_billing.zzbl;
import com.google.android.gms.internal.play_billing.zzbt;
import com.google.android.gms.internal.play_billing.zzbu;

import java.util.stream.Collector;

public final class CollectorHelper {
    public final static void createCollector(zzbt zzbtVar, zzbu zzbuVar, zzbk zzbkVar, zzbl zzblVar, Collector.Characteristics[] characteristicsArr) {
        // Collector.of reads its arguments by position as supplier, accumulator, combiner,
        // finisher and characteristics.
        Collector.of(zzbtVar, zzbuVar, zzbkVar, zzblVar, characteristicsArr);
    }

    public final static void completeWith(xb.g_2.b_2 future, xb.z_2 response) {
        // Completes the given future with the given response.
        future.complete(response);
    }
}
