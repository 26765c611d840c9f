/*
 * Robolectric tests for the table-record screen. Each test writes a real .xlsx with Apache POI and
 * a .jpg beside it under the work directory, opens the screen, lays out its RecyclerView by hand
 * and reads the rows' file names. The first test reaches the screen through its ARouter path and
 * also taps a row. The second puts the files straight in the work directory instead of a
 * subfolder. Both expect the .jpg to be left out of the list.
 */
package com.ixvafen.scanner.excel

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.FileFactory
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.AppTestBase
import com.ixvafen.scanner.R
import com.ixvafen.scanner.excel.activity.TableIdentityRecordActivity
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The table records (route /excel/TableIdentityRecordActivity) list the Excel files of the tables recognised, and a tap opens one. */
@RunWith(RobolectricTestRunner::class)
class TableRecordTest : AppTestBase() {

    @Test
    fun recordsListTablesAndOpenThem() {
        // The apply creates the invoice folder before anything is written into it; the !! holds
        // because this path always has a parent.
        val table = File(FileFactory.getWorkDir(), "invoice/invoice.xlsx").apply { parentFile!!.mkdirs() }
        XSSFWorkbook().use { wb -> wb.createSheet("Sheet1").createRow(0).createCell(0).setCellValue("total"); table.outputStream().use { wb.write(it) } }
        File(table.parentFile, "invoice.jpg").writeText("not a table")

        // LogisticsCenter.completion resolves the route into its destination class, so the Intent
        // built next proves that the path maps to this screen rather than naming the class
        // directly.
        val intent = ARouter.getInstance().build("/excel/TableIdentityRecordActivity").apply { com.alibaba.android.arouter.core.LogisticsCenter.completion(this) }
            .let { android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), it.destination) }
        val activity = Robolectric.buildActivity(TableIdentityRecordActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.table_record_rv)
        // Robolectric gives the list no size on its own. Measuring it and laying it out at 1080 x
        // 1920 attaches the row views that childCount and getChildAt read.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)

        // One row, not two: the .jpg beside the workbook must not be listed.
        assertEquals(1, list.childCount)
        assertEquals("invoice.xlsx", list.getChildAt(0).findViewById<TextView>(R.id.file_name).text.toString())
        list.getChildAt(0).performClick()
        assertNotNull(shadowOf(activity).nextStartedActivity)
    }

    /** The converter writes each table into the folder itself and copies its image beside it. */
    @Test
    fun recordsLeaveOutTheImagesBesideTables() {
        val table = File(FileFactory.getWorkDir(), "receipt.xlsx")
        XSSFWorkbook().use { wb -> wb.createSheet("Sheet1"); table.outputStream().use { wb.write(it) } }
        File(table.parentFile, "receipt.jpg").writeText("not a table")

        val activity = Robolectric.buildActivity(TableIdentityRecordActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.table_record_rv)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals(listOf("receipt.xlsx"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.file_name).text.toString() })
    }
}
