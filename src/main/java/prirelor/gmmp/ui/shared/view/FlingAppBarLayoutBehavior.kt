/*
 * Keeps an AppBarLayout's fling direction in line with the latest scroll. onNestedPreScroll
 * records whether the last dy was positive, and onNestedFling reads that flag before handing a
 * possibly sign-flipped vertical velocity to the base behavior.
 */
package prirelor.gmmp.ui.shared.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout

class FlingAppBarLayoutBehavior : AppBarLayout.Behavior {

    /**
     * Written by onNestedPreScroll and read by onNestedFling, so the fling direction is judged against the most recent scroll
     * delta.
     */
    @JvmField
    var scrollingDown: Boolean = false

    constructor() : super()

    /**
     * Lets CoordinatorLayout build the behavior from layout XML attributes.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onNestedFling(
            coordinatorLayout: CoordinatorLayout,
            child: AppBarLayout,
            target: View,
            velocityX: Float,
            velocityY: Float,
            consumed: Boolean
    ): Boolean {
        var dy = velocityY

        // Flip the velocity when it runs against the last scroll direction.
        if ((velocityY > 0 && !scrollingDown) || (velocityY < 0 && scrollingDown)) {
            // For example, velocityY 1200 after an upward drag (scrollingDown false) becomes
            // -1200, and zero velocity is never flipped.
            dy *= -1
        }

        when (target) {
            is RecyclerView -> if (dy < 0) {
                val recyclerView = target
                val firstChild = recyclerView.getChildAt(0)
                recyclerView.getChildAdapterPosition(firstChild)
            }
        }
        // Only the vertical velocity is adjusted, while velocityX and consumed pass through
        // unchanged.
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, dy, consumed)
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        // Set from the raw dy after the base call, so a zero delta counts as not scrolling down.
        scrollingDown = dy > 0
    }
}
