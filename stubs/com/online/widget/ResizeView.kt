/*
 * Stands for ResizeView of the maker's widget library (com.online.widget): a root layout that tells
 * when the soft keyboard shows or hides, seen as the layout shrinking or growing by more than a
 * quarter of its height.
 */
package com.online.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class ResizeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface OnKeyboardListener {
        fun onKeyboardShown()
        fun onKeyboardHidden()
    }

    private var listener: OnKeyboardListener? = null

    fun setOnKeyboardListener(listener: OnKeyboardListener?) {
        this.listener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (oldh == 0 || w != oldw) return
        if (oldh - h > oldh / 4) listener?.onKeyboardShown() else if (h - oldh > h / 4) listener?.onKeyboardHidden()
    }
}
