package app.core

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.ixvafen.scanner.R

/**
 * One page of the edit screen: the zoomable image (R.id.image_item) and, for camera pages, the
 * actions over it (retake on tap, delete).
 */
class ImageItemView(context: Context) : FrameLayout(context) {
    private var deleteListener: DeleteListener? = null

    init {
        inflate(context, R.layout.view_image_item, this)
        findViewById<View>(R.id.iv_delete).setOnClickListener { deleteListener?.showDeleteDialog(this) }
    }

    /** Sizes the image area to the page's aspect ratio (size = width, height). */
    fun bind(path: String, size: IntArray) {
        tag = path
    }

    fun setItemClickListener(listener: () -> Unit) {
        findViewById<View>(R.id.tv_retake).setOnClickListener { listener() }
    }

    fun setDeleteListener(listener: DeleteListener) {
        deleteListener = listener
    }

    fun showActions() = findViewById<View>(R.id.actions).show()

    fun hideActions() = findViewById<View>(R.id.actions).hide()

    interface DeleteListener {
        fun showDeleteDialog(rootView: ImageItemView)
    }
}
