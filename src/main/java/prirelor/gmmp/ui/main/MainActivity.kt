package prirelor.gmmp.ui.main

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Size
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import androidx.appcompat.view.ActionMode

import backstack.Backstack
import backstack.BackstackView
import app.ui.base.BaseFragment
import app.ui.base.PresenterActivity
import callbacks.MainView
import app.media.controls.ServiceAction
import app.event.MessageEvent
import app.event.TextHolder
import app.nav.screens.NavigationEntry
import trackinfo.PlaybackInfo
import trackinfo.Track
import app.viewbinding.bindOptionalView
import app.viewbinding.bindView

import com.google.android.gms.ads.AdView

import prirelor.gmmp.R
import prirelor.gmmp.ui.shared.view.CustomMetadataView

/**
 * Hosts the main fragment slot and an optional banner ad area, with MainPresenter as its
 * presenter.
 */
class MainActivity : PresenterActivity<MainPresenter>(), MainView {

    @JvmField
    var adView: AdView? = null

    /**
     * A plain public field, like adView. It is null until a backstack is assigned.
     */
    @JvmField
    var backstack: Backstack? = null

    val rootView: View by bindView(android.R.id.content)

    val mainFragmentSlot: ViewGroup by bindView(R.id.main_fragment_slot)

    /**
     * The banner views are nullable, so every use must handle a layout that lacks them. Only
     * main_fragment_slot and the content root are declared non-null.
     */
    val bannerAdContainer: FrameLayout? by bindOptionalView(R.id.adContainer)

    val bannerAdFallback: View? by bindOptionalView(R.id.refresh_ads)

    val bannerAdFallbackMetadataView: CustomMetadataView? by bindOptionalView(R.id.screen_stats_metadata_view)

    val bannerAdFallbackButton: Button? by bindOptionalView(R.id.dismiss_button)

    // The members below are implemented in native code.

    override external fun A2(track: Track, playbackInfo: PlaybackInfo)

    override external fun B0()

    override external fun C1(
        bounds: Boolean,
        screenSize: Size?,
        forceRefresh: Boolean
    )

    override external fun H0(
        bounds: Boolean,
        screenSize: Size?,
        forceRefresh: Boolean
    )

    override external fun K(): Boolean

    override external fun M1(): Button?

    override external fun N2(adView: AdView)

    override external fun O0()

    override external fun O1(): CustomMetadataView?

    override external fun O2(callback: ActionMode.Callback?): ActionMode?

    override external fun P0()

    override external fun P1(locked: Boolean)

    override external fun R1(bottomInset: Int)

    override external fun S1(): FrameLayout

    override external fun T0(): Context

    override external fun V(): View?

    override external fun Y1()

    override external fun b0(): AdView

    override external fun d1(tag: String): BaseFragment

    override external fun e1()

    override external fun f3()

    /**
     * Can return null, and C1 and H0 accept a nullable Size, so callers must allow for an unknown
     * screen size.
     */
    override external fun getScreenSize(): Size?

    override external fun h3(navigationEntry: NavigationEntry, backstackView: BackstackView, backstack: Boolean): Backstack

    override external fun i(playlistItem: TextHolder)

    /**
     * This is the only member without override, so it belongs to neither MainView nor the base
     * activity.
     */
    external fun i0(): View?

    override external fun invalidateMenu()

    override external fun l0()

    override external fun l2()

    override external fun m3(messageEvent: MessageEvent?)

    override external fun o2()

    override external fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intentData : Intent?
    )

    override external fun onBackPressed()

    override external fun onConfigurationChanged(newConfig: Configuration)

    override external fun onCreate(savedInstanceState: Bundle?)

    override external fun onDestroy()

    override external fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean

    override external fun onNewIntent(intent: Intent)

    override external fun onOptionsItemSelected(item: MenuItem): Boolean

    override external fun onPostCreate(savedInstanceState: Bundle?)

    override external fun onSystemUiVisibilityChange(visibility: Int)

    override external fun p1(
        items: List<*>,
        action: ServiceAction
    )

    override external fun p3()

    override external fun s0()

    override external fun shutdown()

    override external fun t1(message: String?, title: String?)

    override external fun x0()

    override external fun y()
}
