package app.core

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import com.ixvafen.scanner.model.FilterItemData
import java.io.File

/** The scene preview's names for shared helpers: the stats calls, the filter strip item, the dialogs. */
typealias Tracker = Analytics

typealias FilterItem = FilterItemData

fun showConfirmDialog(
    context: Context, title: String, message: String, okListener: DialogInterface.OnClickListener,
    cancelText: String, cancelListener: DialogInterface.OnClickListener
) = DialogUtils.showConfirmDialog(context, title, message, context.getString(android.R.string.ok), okListener, cancelText, cancelListener)

fun showListDialog(context: Context, title: String, items: Array<CharSequence>, listener: DialogInterface.OnClickListener) =
    DialogUtils.showListDialog(context, title, items, listener)

/** The card scenes of the previews; the tag names the feature at the VIP gate. */
enum class SceneType(private val tag: String) {
    ID_CARD("id_card"), BANK_CARD("bank_card"), RESIDENTS_BOOKLET("booklet_card");

    fun getTag(): String = tag
}

/** Where the previews save: the document store's folders and origin copies. */
object StorageHelper {
    /** The pages can be written: the document root exists (app storage needs no permission). */
    @JvmStatic
    fun hasPermission(activity: Activity): Boolean = FileFactory.ensureDir(FileFactory.getRootPath())

    @JvmStatic
    fun copyFile(src: File, dir: File): Boolean = FileFactory.copyTo(src, dir)

    /** The untouched copy in origin/ beside the page, or the page itself before the copy exists. */
    @JvmStatic
    fun originalPath(path: String): String = FileFactory.getImageSource(path)
}

/** Millimetre and dp sizes in pixels. */
object SizeUtils {
    @JvmStatic
    fun mmToPx(context: Context?, mm: Float): Int = DensityUtils.mmToPx(context ?: AppContext.get(), mm).toInt()

    @JvmStatic
    fun dpToPx(dp: Float): Int = DensityUtils.dp2px(dp)
}
