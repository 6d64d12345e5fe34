package ig

import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.Executor

/** Where the screens run their blocking work (Rx's io pool). */
object BackgroundScheduler {
    @JvmStatic
    val io: Executor = Executor { Schedulers.io().scheduleDirect(it) }
}
