@file:JvmName("ViewHelper")

package app.core

import android.view.View

/** Visibility helpers of the screens. */
fun View.show() { visibility = View.VISIBLE }

/** Java callers know it as ViewHelper.dismiss. */
@JvmName("dismiss")
fun View.hide() { visibility = View.GONE }

fun View.invisible() { visibility = View.INVISIBLE }
