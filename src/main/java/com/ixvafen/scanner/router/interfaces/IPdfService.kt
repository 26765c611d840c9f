package com.ixvafen.scanner.router.interfaces

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/** PDF export, route /pdf/PdfService. */
interface IPdfService : IProvider {
    /** Makes a PDF of the images in pdfFolderPath and opens its preview. */
    fun previewPdf(context: Context, uriPaths: List<String>, pdfFolderPath: String)
    /** Table scene: images to the signature/table editor, result back with requestCode. */
    fun startTablePdf(activity: Activity, imagePaths: ArrayList<String>, presentPath: String, requestCode: Int, prePage: String)
}
