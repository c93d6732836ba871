package com.garvefen.base.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces grid items evenly by space pixels. A spanCount of 0 takes the span count from a
 * GridLayoutManager (1 for any other layout manager). includeEdge also puts the space around the
 * outside of the grid. orientation is RecyclerView.HORIZONTAL (0) or VERTICAL (1), the direction
 * the list scrolls in.
 */
class SpaceItemDecoration(
    private val space: Int,
    private val spanCount: Int,
    private val includeEdge: Boolean,
    private val orientation: Int,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spans = if (spanCount > 0) spanCount else (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spans
        // Across the scroll direction each of the spans + 1 gaps (spans - 1 without edges) is space.
        val crossStart = if (includeEdge) space - column * space / spans else column * space / spans
        val crossEnd = if (includeEdge) (column + 1) * space / spans else space - (column + 1) * space / spans
        // Along the scroll direction: with edges every line has the space after it and the first
        // line also before it; without, every line but the first has it before.
        val firstLine = position < spans
        val mainStart = if (includeEdge) (if (firstLine) space else 0) else (if (firstLine) 0 else space)
        val mainEnd = if (includeEdge) space else 0
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.set(mainStart, crossStart, mainEnd, crossEnd)
        } else {
            outRect.set(crossStart, mainStart, crossEnd, mainEnd)
        }
    }
}
