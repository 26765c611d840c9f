package com.ixvafen.scanner.ocr

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.widget.EditText
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.AppTestBase
import com.ixvafen.scanner.ocr.activity.OcrResultEditActivity
import com.ixvafen.scanner.router.interfaces.IOcrService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** OCR of a generated page through IOcrService: the text is written beside the page and fills the result screen. */
@RunWith(RobolectricTestRunner::class)
class OcrTest : AppTestBase() {

    @Test
    fun recognisedPageFillsResultScreen() {
        val app = RuntimeEnvironment.getApplication()
        val page = File(app.cacheDir, "page.png")
        val bmp = Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        Canvas(bmp).drawText("HELLO SCANNER", 40f, 180f, Paint().apply { textSize = 90f; color = Color.BLACK; isAntiAlias = true })
        page.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val service = ARouter.getInstance().navigation(IOcrService::class.java)
        service.recognize(caller, listOf(page.path), app.cacheDir.path)
        val sidecar = File(app.cacheDir, "page.txt")
        waitFor(750) { shadowOf(caller).peekNextStartedActivity() != null }

        assertTrue(sidecar.readText().uppercase().contains("SCANNER"))
        val intent = shadowOf(caller).nextStartedActivity
        assertEquals(OcrResultEditActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(OcrResultEditActivity::class.java, asDelivered(intent)).setup().get()
        assertTrue(screen.findViewById<EditText>(R.id.ocr_result_edit).text.toString().uppercase().contains("SCANNER"))
    }
}
