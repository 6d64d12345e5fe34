/*
 * Start and end pair with a mutable offset that can be written to and rebuilt from a Parcel.
 */
package span;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableSpan implements Parcelable {

    public long offset;

    public final long end;
    public final long start;

    public static final SpanCreator CREATOR = new SpanCreator();

    public ParcelableSpan(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as start, end, offset; createFromParcel must read in this same order.
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeLong(offset);
    }

    public static final class SpanCreator implements Parcelable.Creator<ParcelableSpan> {
        @Override
        public ParcelableSpan createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first long read becomes start and the
            // second becomes end.
            ParcelableSpan span = new ParcelableSpan(source.readLong(), source.readLong());
            span.offset = source.readLong();
            return span;
        }

        @Override
        public ParcelableSpan[] newArray(int size) {
            return new ParcelableSpan[size];
        }
    }
}
