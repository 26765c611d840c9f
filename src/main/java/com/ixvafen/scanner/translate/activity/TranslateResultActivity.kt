/*
 * Displays a translation. launch packs the result, root folder and scene into the intent, and
 * onCreate reads the result back to fill the source and translated text views.
 */
package com.ixvafen.scanner.translate.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.core.BaseActivity
import app.core.TranslateResultData
import com.ixvafen.scanner.R

/** Shows a page's text and its translation. */
class TranslateResultActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_translate_result)
        // A missing extra, or one of another type, gives null; both views then show empty text
        // instead of the screen failing.
        val data = intent.getSerializableExtra(KEY_RESULT) as? TranslateResultData
        findViewById<TextView>(R.id.translate_src).text = data?.src
        findViewById<TextView>(R.id.translate_result).text = data?.result
        findViewById<TextView>(R.id.back).setOnClickListener { finish() }
    }

    override fun getPageName(): String = "translate_result"

    companion object {
        /**
         * The extra keys are public so that callers and this screen use the same names.
         */
        const val KEY_RESULT = "translate_result"
        const val KEY_ROOT_PATH = "root_path"
        const val KEY_SCENE = "scene"

        @JvmStatic
        fun launch(context: Context, resultData: TranslateResultData, rootPath: String, scene: String) {
            val intent = Intent(context, TranslateResultActivity::class.java)
                .putExtra(KEY_RESULT, resultData).putExtra(KEY_ROOT_PATH, rootPath).putExtra(KEY_SCENE, scene)
            // Only an activity context can start a screen in its own task; any other context, such
            // as the application, needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
