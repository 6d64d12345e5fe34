package app.media2

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.work.WorkManager
import androidx.work.WorkRequest
import com.bumptech.glide.Glide
import java.io.InputStream
import java.io.OutputStream

/** Helpers shared by the database, image, work and file code. */
object AppHelpers {
    /** The scheduler the presenters' background work (files, database) runs on. */
    @JvmStatic
    val schedulers: io.reactivex.rxjava3.core.Scheduler
        get() = io.reactivex.rxjava3.schedulers.Schedulers.io()

    /**
     * Runs the block on a connection of the database (a writer unless readOnly), inside a
     * transaction when inTransaction is set, and returns its result.
     */
    @JvmStatic
    fun <R> runInTransaction(
        database: RoomDatabase,
        readOnly: Boolean,
        inTransaction: Boolean,
        block: (SQLiteConnection) -> R
    ): R = performBlocking(database, readOnly, inTransaction, block)

    /** The launcher activity, the target of notifications and widgets. */
    @JvmStatic
    val mainActivityClass: Class<*>
        get() = Class.forName("prirelor.gmmp.ui.main.MainActivity")

    /**
     * Loads the image at url into the view, showing placeholder while loading and on failure. A web
     * address is fetched; a stored art value (a file, or a picture in a file's tags) goes through
     * the art loader.
     */
    @JvmStatic
    fun loadImage(context: Context, url: String?, view: ImageView, placeholder: Drawable?) {
        val model: Any? = if (url == null || url.startsWith("http")) url else art.AlbumArtModel(url, url, false)
        Glide.with(context).load(model).placeholder(placeholder).error(placeholder).into(view)
    }

    /** Queues the work requests. */
    @JvmStatic
    fun enqueueUniqueWork(context: Context, requests: List<WorkRequest>) {
        WorkManager.getInstance(context).enqueue(requests)
    }

    /** Copies all bytes of input to output; returns how many. */
    @JvmStatic
    fun copyStream(input: InputStream, output: OutputStream): Long = input.copyTo(output)

    /** Adds the second error to the first as suppressed (not to itself). */
    @JvmStatic
    fun addSuppressed(error: Throwable, suppressed: Throwable) {
        if (error !== suppressed) error.addSuppressed(suppressed)
    }

    @JvmStatic
    fun addSuppressedSafely(error: Throwable, suppressed: Throwable) = addSuppressed(error, suppressed)

    /** Wraps a scope so subscriptions can be tied to it. */
    @JvmStatic
    fun wrapProvider(provider: autodispose2.ScopeProvider): app.scope.ScopeHolder = app.scope.ScopeHolder(provider)
}
