/*
 * Page indicator that takes its dot count from the attached ViewPager2 and rebuilds its dots at
 * draw time whenever that count has changed.
 */
package com.melsanor.apputils.appcompat.ui.pagerindicator

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.viewpager2.widget.ViewPager2
import app.pager.PagerIndicatorView
import indicator.IndicatorDrawer

class ViewPager2Indicator(context: Context, attrs: AttributeSet?) : PagerIndicatorView(context, attrs) {
    override val dotCount: Int
        get() {
            // The layout editor shows five dots; a null anywhere in the pager chain gives 0.
            if (isInEditMode) return 5
            return viewPager?.x?.z?.itemCount ?: 0
        }

    private var scale = 0f

    var viewPager: ViewPager2? = null

    init {
        if (isInEditMode) {
            scale = 0.8f
            updateDotStates()
            rebuildDots()
        }
    }

    private val drawer: IndicatorDrawer = IndicatorDrawer(this)

    override fun onDraw(canvas: Canvas) {
        if (dots.size != dotCount) rebuildDots()
        super.onDraw(canvas)
    }
}
