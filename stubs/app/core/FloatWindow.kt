/*
 * Stands for XToast (a floating-window library served only from JitPack): a window over other apps
 * (TYPE_APPLICATION_OVERLAY) built from a layout, with gravity, offset, flags, dragging, click
 * listeners by view id, show/dismiss callbacks and an optional auto-cancel duration.
 */
package app.core

import android.app.Application
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import kotlin.math.abs

interface OnWindowLifecycle {
    fun onShow(window: FloatWindow<*>?) {}
    fun onDismiss(window: FloatWindow<*>?) {}
}

interface OnWindowClickListener<V : View> {
    fun onClick(window: FloatWindow<*>?, view: V?)
}

/** Lets the user move the window with a finger; a touch that does not move stays a click. */
open class WindowDraggable {
    fun attach(window: FloatWindow<*>, view: View) {
        val slop = ViewConfiguration.get(view.context).scaledTouchSlop
        var downX = 0f
        var downY = 0f
        var dragging = false
        view.setOnTouchListener { _, e ->
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> { downX = e.rawX; downY = e.rawY; dragging = false }
                MotionEvent.ACTION_MOVE -> if (dragging || abs(e.rawX - downX) > slop || abs(e.rawY - downY) > slop) {
                    dragging = true
                    window.moveBy((downX - e.rawX).toInt(), (e.rawY - downY).toInt())
                    downX = e.rawX; downY = e.rawY
                }
            }
            dragging
        }
    }
}

open class FloatWindow<V : View>(private val application: Application) {

    private val windowManager = application.getSystemService(WindowManager::class.java)
    private val params = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        PixelFormat.TRANSLUCENT
    )
    private var content: View? = null
    private var lifecycle: OnWindowLifecycle? = null
    private var duration = 0L
    private var showing = false
    private val handler = Handler(Looper.getMainLooper())

    fun setContentView(layoutId: Int) = apply { content = LayoutInflater.from(application).inflate(layoutId, null) }

    fun addWindowFlags(flags: Int) = apply { params.flags = params.flags or flags }

    /**
     * In this stub the draggable is attached at once to the current content view, so it does
     * nothing unless setContentView ran first; XToast instead keeps the draggable and starts it
     * when the window is shown.
     */
    fun setDraggable(draggable: WindowDraggable) = apply { content?.let { draggable.attach(this, it) } }

    fun setOnLifecycle(l: OnWindowLifecycle) = apply { lifecycle = l }

    fun setGravity(gravity: Int) = apply { params.gravity = gravity }

    fun setYOffset(y: Int) = apply { params.y = y }

    fun setDuration(ms: Int) = apply { duration = ms.toLong() }

    @Suppress("UNCHECKED_CAST")
    fun setOnClickListener(id: Int, l: OnWindowClickListener<out View>) = apply {
        content?.findViewById<View>(id)?.setOnClickListener { (l as OnWindowClickListener<View>).onClick(this, it) }
    }

    fun <T : View> findViewById(id: Int): T? = content?.findViewById(id)

    fun isShowing() = showing

    internal fun moveBy(dx: Int, dy: Int) {
        params.x += dx
        params.y += dy
        if (showing) windowManager.updateViewLayout(content, params)
    }

    fun show(): FloatWindow<V> {
        if (!showing) {
            windowManager.addView(content, params)
            showing = true
            lifecycle?.onShow(this)
            if (duration > 0) handler.postDelayed({ cancel() }, duration)
        }
        return this
    }

    fun cancel() {
        if (!showing) return
        showing = false
        windowManager.removeViewImmediate(content)
        lifecycle?.onDismiss(this)
    }
}
