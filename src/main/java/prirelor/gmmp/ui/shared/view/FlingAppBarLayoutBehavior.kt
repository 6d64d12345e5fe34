package prirelor.gmmp.ui.shared.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout

class FlingAppBarLayoutBehavior : AppBarLayout.Behavior {

    /**
     * Written by t and read by p, so the fling direction is judged against the most recent scroll
     * delta.
     */
    @JvmField
    var scrollingDown: Boolean = false

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun p(
            coordinatorLayout: CoordinatorLayout,
            child: AppBarLayout,
            target: View,
            velocityY: Float
    ) {
        var dy = velocityY

        // Flip the velocity when it runs against the last scroll direction.
        if ((velocityY > 0 && !scrollingDown) || (velocityY < 0 && scrollingDown)) {
            dy *= -1
        }

        when (target) {
            is RecyclerView -> if (dy < 0) {
                val recyclerView = target
                val firstChild = recyclerView.getChildAt(0)
                recyclerView.getChildAdapterPosition(firstChild)
            }
        }
    }

    override fun t(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, dy: Int, consumed: IntArray) {
        // Zero dy clears the flag, so after a still scroll, positive velocities are flipped and
        // negative ones kept.
        scrollingDown = dy > 0
    }
}
