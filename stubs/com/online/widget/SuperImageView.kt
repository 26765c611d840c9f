/*
 * Stands for SuperImageView of the maker's widget library (com.online.widget): an image view with
 * the library's styling; here a plain image view.
 */
package com.online.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class SuperImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs)
