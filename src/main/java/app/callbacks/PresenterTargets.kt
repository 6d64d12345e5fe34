package app.callbacks

import app.menu2.MenuHost
import app.ui.base.BasePresenter
import app.viewmodel.BaseAdViewModel
import listbehaviors.ListBehavior
import kotlin.reflect.KClass

/** The behaviours of a presenter, as the callbacks name its handler registry. */
fun BasePresenter<*>.removeBehavior(key: KClass<out app.list.ListItem>, type: KClass<out app.list.ListItem>) =
    removeHandlers(key, type)

fun BasePresenter<*>.addBehavior(key: KClass<out app.list.ListItem>, behavior: app.list.ListItem) =
    registerItem(key, behavior)

/** A menu host that is a presenter: its behaviours. */
fun MenuHost.removeBehavior(key: KClass<out app.list.ListItem>, type: KClass<out app.list.ListItem>) =
    (this as BasePresenter<*>).removeHandlers(key, type)

/** Registers the presenter's behaviours again (as when its view is set). */
fun MenuHost.initBehaviors() = (this as BasePresenter<*>).onViewSet()

fun MenuHost.findListBehavior(): ListBehavior? =
    (this as BasePresenter<*>).findHandler(BaseAdViewModel::class, ListBehavior::class)

class MenuHostState(private val host: MenuHost) {
    /** The list entry shown now. */
    fun currentIndex(): Int = host.findListBehavior()?.currentIndex ?: 0
}

val MenuHost.state: MenuHostState get() = MenuHostState(this)

/** A behavior presenter's view (a BasePresenter keeps it in a field, which an interface can't name). */
val app.ui.presenter.BehaviorPresenter.view: Any? get() = (this as BasePresenter<*>).view
