/*
 * Sets one PDF's page size and orientation in one list: the size codes, one default item and then
 * the orientation codes. Each group marks the code stored in PdfPrefs under pathFileName(). A
 * click saves its code and rebuilds the list.
 */
package com.ixvafen.scanner.pdf.activity

import android.content.Context
import android.content.Intent
import app.core.BaseSettingActivity
import app.core.PdfPrefs
import app.core.PdfSettingItemBean
import com.ixvafen.scanner.R

/** The page size (codes 3000-3006) and orientation (4000-4002) of a PDF. */
class PdfRectangleActivity : BaseSettingActivity() {

    companion object {
        fun start(context: Context, dirPathFileName: String) {
            context.startActivity(Intent(context, PdfRectangleActivity::class.java).putExtra("KEY_PATH_FILE_NAME", dirPathFileName))
        }
    }

    override fun getTitleText(): String = getString(R.string.pdf_rectangle_title)

    override fun buildItems(): List<PdfSettingItemBean> {
        val size = PdfPrefs.getPageSize(pathFileName())
        val orientation = PdfPrefs.getOrientation(pathFileName())
        // The default-constructed PdfSettingItemBean sits between the size group and the
        // orientation group.
        return (3000..3006).map { PdfSettingItemBean(it, PdfSettingItemBean.Companion.resolveTitle(it), it == size) } +
            PdfSettingItemBean() +
            (4000..4002).map { PdfSettingItemBean(it, PdfSettingItemBean.Companion.resolveTitle(it), it == orientation) }
    }

    override fun onItemClick(item: PdfSettingItemBean) {
        // The code range picks the setting: 3000-3006 is a page size and 4000 and up is an
        // orientation. For example, 3002 is saved as the size and 4001 as the orientation.
        if (item.itemType < 4000) PdfPrefs.setPageSize(pathFileName(), item.itemType)
        else PdfPrefs.setOrientation(pathFileName(), item.itemType)
        itemAdapter().clearItems()
        itemAdapter().addItems(buildItems())
        itemAdapter().refresh()
    }
}
