/*
 * Stands for SuperButton of the maker's widget library (com.online.widget): a styled button. Here a
 * plain button; the style comes from the layout.
 */
package com.online.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

open class SuperButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs)
