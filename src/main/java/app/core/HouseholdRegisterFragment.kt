/*
 * Scan page for card capture that may first show a guide panel and adds the card frame to the
 * content layout only when the guide is dismissed or the stored preference is set. The frame is
 * created lazily from the fragment's view, so it may only be touched after onViewCreated.
 * attachCardView, adjustBitmap and onBackPressed all rely on it or on the guide's visibility.
 */
package app.core

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixvafen.scanner.camera.activity.TableExampleActivity

open class HouseholdRegisterFragment : BaseScanFragment() {

    private var landscapeLayoutId: Int = 1
    private var portraitLayoutId: Int = 1

    /**
     * The frame is built on first use and needs the fragment's view, because requireView looks up
     * the header and control layouts. Its height is the screen width times 4/3, so a width of 1080
     * gives 1440.
     */
    private val cardView: CardFrameView by lazy {
        CardFrameView(requireContext()).apply {
            val params: ConstraintLayout.LayoutParams =
                ConstraintLayout.LayoutParams(-1, 0).let {
                    val width = ScreenUtils.getScreenWidth(requireContext())
                    val height: Int = width * 4 / 3
                    // Checks whether the frame fits within the screen height minus 200dp. For
                    // example, 1440 against 2340 minus 600 px at density 3 fits, so the else
                    // branch runs.
                    if (height > ScreenUtils.getScreenHeight(requireContext()) - ScreenUtils.dp2px(200f)
                    ) {
                        // 高度超出可用空间时，改为约束到父布局
                        it.h =
                            0
                    } else {
                        it.j =
                            requireView().findViewById<View>(R.id.control_layout).id
                    }

                    it.i =
                        requireView().findViewById<View>(R.id.header_layout).id
                    it.height = height
                    it
                }
            layoutParams = params
        }
    }

    companion object {
        private const val KEY_GUIDE_CONTENT: String = "form_guide"
    }

    private lateinit var guideView: View
    private lateinit var guideTableView: View
    private lateinit var ivIdentifyRecord: TextView

    open override fun getLandscapeLayoutId(
    ): Int {
        return landscapeLayoutId
    }

    open override fun getPortraitLayoutId(
    ): Int {
        return portraitLayoutId
    }

    override fun getPageName(): String {
        return "household_register"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        guideView = view.findViewById<View>(R.id.guide_view).apply {
            visibility = View.GONE
        }
        guideTableView = view.findViewById<View>(R.id.guide_table_view)
        ivIdentifyRecord = view.findViewById<TextView>(R.id.iv_identify_record).apply {
            visibility = View.VISIBLE
        }
        // Sets the control area to a fixed height of 151dp, whatever height the layout declares.
        view.findViewById<View>(R.id.control_layout)
            .apply {
                val params = layoutParams
                params.height = ScreenUtils.dp2px(151f)
                this.layoutParams = params
            }

        // When the flag is true, the guide is skipped and the frame is attached at once; otherwise
        // only the run-now button or a back press attaches it.
        val guideFlag = PrefUtils.getBoolean(KEY_GUIDE_CONTENT, false)
        if (guideFlag) {
            guideTableView.visibility = View.GONE
            attachCardView()
        } else {
            guideTableView.visibility = View.VISIBLE
            EventReporter.report("show", "excel_card", "privacy_policy_pop")
            guideTableView.findViewById<TextView>(R.id.click_see_result).setOnClickListener {
                EventReporter.report("click", "excel_card", "excel_effect")
                TableExampleActivity.start(context!!)
            }
            guideTableView.findViewById<AppCompatButton>(R.id.btn_run_now).setOnClickListener {
                EventReporter.report("click", "excel_card", "run_now")
                guideTableView.visibility = View.GONE

                attachCardView()
            }
        }
    }


    override fun adjustBitmap(bitmap: Bitmap): Bitmap {
        // Orientation mode 1 rotates the capture by -90 degrees instead of using the base
        // adjustment.
        val bitmap = if (cardView.getOrientationMode() == 1) {
            BitmapUtils.rotateBitmap(bitmap, -90)
        } else {
            super.adjustBitmap(bitmap)
        }
        return bitmap
    }

    override fun isTransparentStatusBar(): Boolean {
        return true
    }

    override fun onBackPressed() {
        // While the guide is visible, back dismisses it and attaches the frame instead of leaving
        // the page.
        if (guideTableView.visibility == View.VISIBLE) {
            guideTableView.visibility = View.GONE
            attachCardView()
        } else {
            getPageCallback()?.onPageBack()
        }
    }

    override fun attachCardView() {
        cardView.let {
            // A View can have only one parent, so the frame is detached first; repeated calls then
            // re-add it without throwing.
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
            }
            requireView().findViewById<ConstraintLayout>(R.id.content_layout).addView(
                it, it.layoutParams
            )
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)

        // These ids only hide the guide here and do not attach the frame.
        when (v.id) {
            R.id.guide_close -> {
                guideTableView.visibility = View.GONE
            }

            R.id.btn_run_now -> {
                guideTableView.visibility = View.GONE
            }
        }
    }
}
