/*
 * Serves two unrelated callbacks from one object, with the target's meaning chosen by how the
 * object is used. As a value consumer, type 0 stores a colour in the Aesthetic under "gmte" and
 * recreates its activity, while any other type sets a TextView's text colour. As a Glide encoder,
 * the target is an ArrayPool whose pooled buffer copies an input stream into a file.
 */
package app.functions;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.Encoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import reactive.ValueConsumer;

public final class StreamFileEncoder implements ValueConsumer, Encoder {
    public final int type;

    public StreamFileEncoder(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    public final Object target;

    @Override // ValueConsumer
    public void accept(final Object e) {
        // Any non-zero type takes the TextView path, and the value is read as a Number so any
        // numeric box works as a colour.
        if (this.type != 0) {
            int it = ((Number) e).intValue();
            TextView textView = (TextView) this.target;
            textView.setTextColor(it);
            return;
        }
        Integer color = (Integer) e;
        Aesthetic aesthetic = (Aesthetic) this.target;
        aesthetic.values.put("gmte", color);
        Context context = aesthetic.getContext();
        // The activity is recreated only when the Aesthetic's context is an Activity; otherwise
        // the colour is stored and nothing redraws here.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity != null) {
            activity.recreate();
        }
    }

    @Override // Encoder
    public boolean encode(Object inputStream, File file, Options options) {
        InputStream stream = (InputStream) inputStream;
        ArrayPool arrayPool = (ArrayPool) this.target;
        // A 64 KiB buffer is borrowed from Glide's pool rather than allocated for each encode, and
        // it goes back to the pool in finally on every path.
        byte[] buffer = arrayPool.get(65536, byte[].class);
        boolean success = false;
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            int amountRead;
            while ((amountRead = stream.read(buffer)) != -1) {
                os.write(buffer, 0, amountRead);
            }
            os.close();
            // True is set only after every byte is written and the stream is closed, so a failed
            // write or close returns false.
            success = true;
        } catch (IOException e) {
            // an I/O failure is reported through the return value
        } finally {
            if (os != null) {
                try {
                    // The second close after a successful copy is harmless, because closing an
                    // already closed FileOutputStream has no effect.
                    os.close();
                } catch (IOException ignored) {}
            }
            arrayPool.put(buffer);
        }
        return success;
    }
}
