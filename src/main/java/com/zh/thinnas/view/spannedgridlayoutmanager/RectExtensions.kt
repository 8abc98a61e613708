/*
 * Rect helpers: two rects are adjacent when an edge of one lies on the opposite edge of the other,
 * and intersects passes the other rect's bounds.
 */
package com.zh.thinnas.view.spannedgridlayoutmanager

import android.graphics.Rect

internal fun Rect.isAdjacentTo(rect: Rect) =
    right == rect.left || top == rect.bottom || left == rect.right || bottom == rect.top

internal fun Rect.intersects(rect: Rect) = intersects(rect.left, rect.top, rect.right, rect.bottom)
