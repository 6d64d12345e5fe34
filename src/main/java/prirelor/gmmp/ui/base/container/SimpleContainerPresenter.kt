/*
 * Presenter that inflates the simple container layout and, once its view attaches, gives that view
 * a FragmentContainerBehavior tied to this presenter and its own ContainerState, with
 * SimpleContainerCreator as its factory type.
 */
package prirelor.gmmp.ui.base.container

import android.content.Context

import zc.ContainerState
import zc.ContainerFragment as ContainerView

import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BaseContainerPresenter
import prirelor.gmmp.ui.shared.behavior.container.FragmentContainerBehavior

import app.ui.base.PresenterViewModel as PresenterFactoryBase

class SimpleContainerPresenter(context: Context)
    : BaseContainerPresenter<ContainerView>(context) {

    val containerState: ContainerState = ContainerState()

    override val layoutId: Int = R.layout.frag_simple_container

    /**
     * The base attach step runs first, and if no view is attached the behavior is not registered.
     */
    override fun onViewAttached() {
        super.onViewAttached()

        view?.apply {
            addBehavior(FragmentContainerBehavior::class,
                    FragmentContainerBehavior(this@SimpleContainerPresenter, this, containerState))
        }
    }

    class SimpleContainerCreator : PresenterFactoryBase<SimpleContainerPresenter>()
}
