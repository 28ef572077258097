// Stand-in for the MultiSnapRecyclerView library (com.takusemba.multisnaprecyclerview), which Maven Central
// does not serve: a RecyclerView that snaps one item at a time (PagerSnapHelper) and reports the snapped
// adapter position to its OnSnapListener when scrolling settles.
package com.takusemba.multisnaprecyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

interface OnSnapListener {
    fun snapped(position: Int)
}

/**
 * Layout attributes go to RecyclerView only; the library's snap gravity and snap count attributes
 * are not read.
 */
open class MultiSnapRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {

    private val snapHelper = PagerSnapHelper()
    private var onSnapListener: OnSnapListener? = null

    init {
        snapHelper.attachToRecyclerView(this)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState != SCROLL_STATE_IDLE) return
                val snapView = layoutManager?.let { snapHelper.findSnapView(it) } ?: return
                val position = getChildAdapterPosition(snapView)
                if (position != NO_POSITION) onSnapListener?.snapped(position)
            }
        })
    }

    open fun setOnSnapListener(listener: OnSnapListener) {
        onSnapListener = listener
    }
}
