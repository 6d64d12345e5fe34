package app.list

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/** Work a list model hands to the presenter showing it (run once the presenter is started). */
fun interface PresenterAction {
    fun runAction(presenter: BaseEventPresenter<*, *>)
}

/** Work a list model hands to the presenter that needs the presenter's view too. */
fun interface ViewAction {
    fun runAction(view: SectionView<*>?, presenter: BaseEventPresenter<*, *>)
}

/** One posted piece of work. */
class SectionEvent<A : Any>(@JvmField val action: A?)

/**
 * The events a list model posts to its presenter: primary ones need only the presenter, secondary
 * ones the view as well. A started presenter receives those posted while it is started.
 */
class SectionEvents {
    private val primary = PublishSubject.create<SectionEvent<PresenterAction>>()
    private val secondary = PublishSubject.create<SectionEvent<ViewAction>>()

    fun primaryEvents(): Observable<SectionEvent<PresenterAction>> = primary

    fun secondaryEvents(): Observable<SectionEvent<ViewAction>> = secondary

    fun post(action: PresenterAction) = primary.onNext(SectionEvent(action))

    fun post(action: ViewAction) = secondary.onNext(SectionEvent(action))
}
