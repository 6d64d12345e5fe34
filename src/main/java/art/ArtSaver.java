/*
 * Downloads a URL into a file under the given directory and returns the file's absolute path. It
 * returns null when there is no response body or any step fails. The request runs synchronously on
 * a new OkHttpClient, so callers must run it off Android's main thread.
 */
package art;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import android.content.Context;

import app.helpers.LogTagged;
import app.media2.AppHelpers;
import app.util.AppUtils;
import app.util.StorageUtil;
import app.util3.DebugLog;
import changelog.ChangeLogUtils;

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
     * The file is named fileName plus the chosen extension. Write errors are logged with the
     * target path, and anything else thrown is logged and turned into null.
     */
    public final String downloadArt(String url, String fileName) {
        try {
            Request request = new Request.Builder().url(url).build();
            String afterLastDot = AppUtils.afterLastDot(url);
            // Fall back to jpg when the URL has no short extension
            String extension = "jpg";
            // For example, an extension of "png" or "jpeg" is kept, while any result longer than
            // four characters leaves "jpg".
            if (afterLastDot != null) {
                if (!(afterLastDot.length() > 4)) {
                    extension = afterLastDot;
                }
            }
            ResponseBody body = new OkHttpClient().newCall(request).execute().body();
            if (body != null) {
                InputStream input = body.byteStream();
                File file = new File(this.directory, fileName + '.' + extension);
                OutputStream output = null;
                try {
                    output = StorageUtil.openWritableStream(this.context, file);
                    AppHelpers.copyStream(input, output);
                    output.close();
                    return file.getAbsolutePath();
                } catch (Exception e) {
                    AppUtils.logError(this, "Saving art failed: " + file.getAbsolutePath(), e);
                } finally {
                    // Runs on success and failure alike, closing both the output stream and the
                    // response body.
                    ChangeLogUtils.closeQuietly(output, body);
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
