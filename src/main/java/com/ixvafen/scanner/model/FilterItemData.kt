package com.ixvafen.scanner.model

import android.graphics.Bitmap

/** One entry of the filter strip: the page thumbnail, the filter index (0..5) and its selection. */
class FilterItemData(var bitmap: Bitmap, val index: Int, var selected: Boolean = false)
