/*
 * Lets the user choose where one PDF's page numbers go. buildItems marks the code stored in
 * PdfPrefs under pathFileName() as selected. A click stores the clicked code and rebuilds the list
 * from PdfPrefs.
 */
package com.ixvafen.scanner.pdf.activity

import android.content.Context
import android.content.Intent
import app.core.BaseSettingActivity
import app.core.PdfPrefs
import app.core.PdfSettingItemBean
import com.ixvafen.scanner.R

/** Where the page numbers of a PDF go: none, left, centre or right (codes 2000-2003). */
class PdfPageNumActivity : BaseSettingActivity() {

    companion object {
        fun start(context: Context, dirPathFileName: String) {
            context.startActivity(Intent(context, PdfPageNumActivity::class.java).putExtra("KEY_PATH_FILE_NAME", dirPathFileName))
        }
    }

    override fun getTitleText(): String = getString(R.string.pdf_page_num_title)

    override fun buildItems(): List<PdfSettingItemBean> = (2000..2003).map {
        PdfSettingItemBean(it, PdfSettingItemBean.Companion.resolveTitle(it), it == PdfPrefs.getPageNum(pathFileName()))
    }

    override fun onItemClick(item: PdfSettingItemBean) {
        // After the new code is saved, clearing and re-adding the items leaves only that code
        // marked.
        PdfPrefs.setPageNum(pathFileName(), item.itemType)
        itemAdapter().clearItems()
        itemAdapter().addItems(buildItems())
        itemAdapter().refresh()
    }
}
