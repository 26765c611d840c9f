package app.core

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Holder of the scan button inside CurvedBottomNavigationView, which keeps it at the bottom. */
class FabContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
