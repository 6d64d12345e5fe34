/*
 * Hosts a pager of effect pages whose state is set up in init, before any view exists. The pages
 * are set to null and the start page to 1. When the view attaches, a ViewPagerBehavior and a
 * FragmentContainerBehavior are both given the same pagerState, so they share pages and start
 * page.
 */
package prirelor.gmmp.ui.effect.pager

import android.content.Context

import app.ui.base.PresenterViewModel as PresenterFactoryBase

import prirelor.gmmp.R
import prirelor.gmmp.ui.base.BaseContainerPresenter
import prirelor.gmmp.ui.shared.behavior.container.FragmentContainerBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.LifecycleBehavior
import prirelor.gmmp.ui.shared.behavior.lifecycle.viewpager.ViewPagerBehavior

import rb.EffectPagerState
import rb.EffectPagerView

class EffectPagerPresenter(context: Context) : BaseContainerPresenter<EffectPagerView>(context) {
    val pagerState = EffectPagerState()

    init {
        pagerState.setPages(null)
        pagerState.pagerInfo.startPage = 1
    }

    override val layoutId = R.layout.frag_effect_pager

    override fun onViewAttached() {
        super.onViewAttached()

        // Both behaviors are added only if a view exists at attach time.
        view?.let {
            addBehavior(LifecycleBehavior::class, ViewPagerBehavior(it, pagerState))
            addBehavior(
                FragmentContainerBehavior::class,
                FragmentContainerBehavior(this, it, pagerState)
            )
        }
    }

    class Factory : PresenterFactoryBase<EffectPagerPresenter>()
}
