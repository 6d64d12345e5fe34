package art;

import ab.E_2;
import ab.v_2;
import ab.x_2;
import ab.y_2;

import android.content.Context;

import app.helpers.LogTagged;
import app.media2.AppHelpers;
import app.util.AppUtils;
import app.util.StorageUtil;
import app.util3.DebugLog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public final class ArtSaver implements LogTagged {
    public final Context context;
    public final String directory;

    public ArtSaver(Context context, String directory) {
        this.context = context;
        this.directory = directory;
    }

    /**
     * Downloads url into directory as fileName plus an extension and returns the absolute path, or
     * null when there is no body, writing fails or anything throws.
     */
    public final String downloadArt(String url, String fileName) {
        try {
            y_2.a_2 requestBuilder = new y_2.a_2();
            requestBuilder.e(url);
            y_2 request = requestBuilder.a();
            String afterLastDot = AppUtils.afterLastDot(url);
            // Fall back to jpg when the URL has no short extension
            String extension = "jpg";
            // A suffix such as "png" is kept; one over four characters, such as "jpg?w=500" with
            // nine, falls back to jpg.
            if (afterLastDot != null) {
                if (!(afterLastDot.length() > 4)) {
                    extension = afterLastDot;
                }
            }
            E_2 body = x_2.e(new v_2(), request).c().w;
            if (body != null) {
                InputStream input = body.n().u0();
                File file = new File(this.directory, fileName + '.' + extension);
                try {
                    OutputStream output = StorageUtil.openWritableStream(this.context, file);
                    AppHelpers.copyStream(input, output);
                    output.close();
                    return file.getAbsolutePath();
                } catch (Exception e) {
                    AppUtils.logError(this, "Saving art failed: " + file.getAbsolutePath(), e);
                }
            }
            return null;
        } catch (Throwable throwable) {
            DebugLog.logErrorWithCause("safeRun", throwable.getMessage(), throwable);
            return null;
        }
    }

    @Override
    public final String getLogTag() {
        return LogTagged.LogTagDefaults.defaultLogTag(this);
    }
}
