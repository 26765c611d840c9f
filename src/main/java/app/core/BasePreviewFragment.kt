/*
 * Hosts the preview screen shared by its subclasses, with VIP-gated hint and banner hiding,
 * per-type image enhancement, view capture and a save pipeline. onCreate reads the image paths and
 * source scene from the arguments, and onViewCreated wires the VIP banner and a VIP status
 * observer. startEditProcess runs on an IO coroutine: it builds the subclass's spliced bitmap,
 * saves it, copies every source image and its original into the output folder, orders their
 * modification times, records the scene and then returns to the main thread to dismiss the dialog
 * and open the home page. Subclasses supply the filter-3 algorithm, the export bitmap, naming and
 * refreshing.
 */
package app.core

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scan.opencv.ImageEnhancementNative
import com.ixvafen.scanner.router.interfaces.IHomeService
import com.ixvafen.scanner.router.interfaces.IVipService
import com.online.widget.WatermarkView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 预览类 Fragment 公共基类。
 *
 * 承载子类共有的：
 *
 *  - VIP 服务 + 通用成员字段
 *  - 进度弹窗与资源释放
 *  - 水印 / Banner / Hint 的展示与隐藏
 *  - `startEditProcess` 的 IO 协程流水线（保存图片 + 原图副本 + 完成标记 + 跳首页）
 *  - 去除标记的 VIP 检查入口
 *
 * 默认滤镜、导出图构建、图片刷新等差异则通过 `abstract / open` 形式交由子类实现。
 */
abstract class BasePreviewFragment : Fragment() {

    var watermarkView: WatermarkView? = null
    var hintView: View? = null
    var vipBannerView: View? = null
        private set

    /** 页面用于埋点的标识 */
    abstract fun getStatPageName(): String

    /** 默认滤镜（类型 3）的处理，由子类实现 */
    abstract fun enhanceWithFilter(srcBitmap: Bitmap, dstBitmap: Bitmap)

    lateinit var bannerView: View
    protected var editJob: Job? = null

    /**
     * 隐藏提示视图以及 [view] 中的标记图标。
     */
    fun hideHintAndBanner(view: View) {
        hintView?.visibility = View.GONE
        view.findViewById<View>(R.id.tag_icon)?.visibility = View.GONE
    }

    var imageList: ArrayList<String> = arrayListOf()
        private set
    var fromScene: String = ""
        private set

    var filterType = 3

    /** 进度弹窗延迟构造 */
    val progressDialog: Dialog by lazy {
        // Built on first access and needs the fragment to be attached, since requireContext throws
        // otherwise.
        DialogUtils.createLoadingDialog(requireContext(), "正在处理")
    }

    private val vipService: IVipService by lazy {
        // Resolved through the router on first use, so the route must be registered before
        // onViewCreated or the remove-tag click runs.
        ARouter.getInstance().build("/vip/VipServiceImpl").navigation() as IVipService
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vipBannerView = view.findViewById(R.id.vip_banner)
        // Sets the banner from the VIP state at creation; the observer below tied to
        // viewLifecycleOwner only hides the hint and tag icon later, and it stops when the view is
        // destroyed.
        vipBannerView?.visibility = if (vipService.isVip()) View.GONE else View.VISIBLE
        Analytics.event("show", page = getStatPageName())
        vipService.observeVipStatus().observe(viewLifecycleOwner) { isVip ->
            if (isVip) hideHintAndBanner(view)
        }
    }

    /**
     * 跳转到首页（[PageName.PHOTO_PREVIEW] 为来源）并清理当前 Activity。
     */
    fun navigateToHome(saveDir: String) {
        val homeService = ARouter.getInstance().build("/home_page/HomeService")
            .navigation() as IHomeService
        // The double-bang assertion throws if the fragment is detached, so this must run while
        // attached, as it does from the Main block of startEditProcess.
        homeService.openDocumentList(context!!, saveDir, PageName.PHOTO_PREVIEW.value)
        activity?.finish()
        BaseActivity.finishAll()
    }

    /** 启动结果保存流水线：在 IO 执行压缩 + 复制 + 清理缓存 + 跳转首页 */
    open fun startEditProcess(type: Int, presentPath: String) {
        // Without storage permission it returns before any dialog is shown or job started.
        activity?.let { if (!StorageHelper.hasPermission(it)) return }
        val dialog = DialogUtils.createLoadingDialog(requireContext(), "")
        dialog.show()
        // editJob keeps the handle so a subclass can cancel the save.
        editJob = CoroutineScope(Dispatchers.IO).launch {
            // 本地流程：拼装/缩放 + 写入本地目录（耗时步骤切 IO）
            val outPath = presentPath.takeIf { it.isNotEmpty() } ?: FileFactory.dirForScene(getSaveDirName())
            FileFactory.ensureDir(outPath)
            val bitmap = buildSplicedBitmap()

            val nowFormat =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(System.currentTimeMillis()))
            val appName = AppContext.get().getString(R.string.app_name)
            val outFile = "${appName}${nowFormat}_splicingA4.jpg"
            val pdfFile = File(outPath, outFile)
            val saveBitmap = BitmapUtils.prepareForSave(bitmap, true)
            FileFactory.saveBitmap(saveBitmap, pdfFile)
            // Staggers modification times one second apart so the spliced file is oldest: with 3
            // images it gets now minus 4000 ms and the copies get now minus 3000, 2000 and 1000 in
            // list order.
            var lastMillis = System.currentTimeMillis() - (imageList.size + 1) * 1000
            File(outPath, outFile).setLastModified(lastMillis)
            imageList.forEach { path ->
                lastMillis += 1000L
                File(path).apply {
                    StorageHelper.copyFile(this, File(outPath))
                    // 生成原图副本：复用 [StorageHelper.originalPath] 的约定
                    val originSrc = File(StorageHelper.originalPath(path))
                    val originDst = outPath + File.separator + "origin"
                    FileFactory.copyTo(originSrc, originDst)
                    // Targets the copy inside outPath by the source file's name, not the source
                    // itself.
                    File(outPath, name).setLastModified(lastMillis)
                }
            }
            // 清理缓存
            FileFactory.clearCache(context)
            // 标注已完成保存
            FileFactory.saveScene(outPath, getSaveDirName())
            // UI 回归：关闭进度条 + 跳转首页
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                navigateToHome(outPath)
            }
        }
    }

    /**
     * 按当前 [filterType] 对位图执行对应算法，返回原位图实例（in-place 写入）。
     * 类型 3 由子类 [enhanceWithFilter] 处理。
     */
    fun applyEnhancement(srcBitmap: Bitmap): Bitmap {
        // A filterType outside 1 to 5 leaves the bitmap untouched; every branch writes into
        // srcBitmap, so callers get back the same, now modified, instance.
        when (filterType) {
            1 -> ImageEnhancementNative.getInstance()
                .enhanceBrightnessContrastAuto(srcBitmap, srcBitmap)
            2 -> ImageEnhancementNative.getInstance().docEnhancement(srcBitmap, srcBitmap)
            3 -> enhanceWithFilter(srcBitmap, srcBitmap)
            4 -> ImageEnhancementNative.getInstance().enhanceGrayscale(srcBitmap, srcBitmap)
            5 -> ImageEnhancementNative.getInstance().enhanceBlackWhite(srcBitmap, srcBitmap)
        }
        return srcBitmap
    }

    /** 构建当前页导出图 */
    abstract suspend fun buildSplicedBitmap(): Bitmap?

    /**
     * 加载第 0 张原图的缩略图（72dp），并按 [getRotationDegrees] 旋转。
     */
    open fun loadFirstBitmap(): Bitmap {
        // Throws IndexOutOfBoundsException when imageList is empty.
        val originPath = StorageHelper.originalPath(imageList[0])
        val bitmap = BitmapUtils.decodeSampled(originPath, DensityUtils.dp2px(72.0f), DensityUtils.dp2px(72.0f))
        return BitmapUtils.rotate(bitmap, getRotationDegrees(bitmap))
    }

    /** 旋转角度，默认按竖/横向自动判定 */
    open fun getRotationDegrees(bitmap: android.graphics.Bitmap?): Int =
        if (bitmap != null && bitmap.width < bitmap.height) 270 else 0

    /**
     * 绑定去除标记按钮：非 VIP 时先走 VIP 流程，之后隐藏提示。
     */
    open fun bindSaveButton(view: View) {
        view.findViewById<View>(R.id.remove_tag)?.setOnClickListener {
            Analytics.event("click", Analytics.REMOVE_TAG, getStatPageName())
            context?.let {
                // Non-VIP users see the function VIP dialog, whose callback hides the hint; VIP
                // users hide it at once.
                if (!vipService.isVip()) {
                    vipService.showFunctionVipDialog(it, Analytics.REMOVE_TAG) {
                        hideHintAndBanner(view)
                    }
                } else {
                    hideHintAndBanner(view)
                }
            }
        }
    }

    fun captureViewBitmap(v: View): Bitmap = drawView(v)

    /** 将 View 的内容捕获为 Bitmap（`View.drawToBitmap` 的替代实现） */
    fun drawView(v: View): Bitmap {
        // The view must already be laid out, since Bitmap.createBitmap throws for a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            // Shifts by the negative scroll offset so the visible scrolled region lands at the
            // bitmap origin.
            translate(-v.scrollX.toFloat(), -v.scrollY.toFloat())
            v.draw(this)
        }
        return bitmap
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val imageListArg = arguments?.getStringArrayList("image_list")
        fromScene = arguments?.getString("KEY_FROM_SCENE") ?: ""
        try {
            // A missing list argument keeps the empty default list.
            if (imageListArg != null) imageList = imageListArg
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 释放资源，在 onDestroyView 时调用 */
    open fun releaseResources() {}

    /** 显示水印视图并设置水印文本 */
    open fun setWatermark(waterMark: String) {
        watermarkView?.visibility = View.VISIBLE
        watermarkView?.setText(waterMark)
    }

    /** 隐藏 VIP 推荐 Banner */
    open fun hideVipBanner() {
        vipBannerView?.visibility = View.GONE
    }

    abstract fun getFeatureName(): String

    abstract fun getPageTag(): String

    /** 保存目录的类型（用于 [StorageHelper.saveDir]） */
    abstract fun getSaveDirName(): String

    /** 刷新图片展示 */
    abstract fun refreshImages(filterChanged: Boolean, type: Int = 3)

}
