package prirelor.gmmp.ui.main

import app.helpers.LiveDataFlows
import io.reactivex.rxjava3.core.Observable

/** The values of the setting or stream this Lazy holds (created on first use). */
fun Lazy<*>.asObservable(): Observable<Any> = LiveDataFlows.toObservable(this)
