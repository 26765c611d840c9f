/*
 * Shows a progress page whose title line reads the title argument followed by the percentage.
 * setProgress stores the value and updates the views only if they exist. onViewCreated applies the
 * stored value, so progress set before the view was created still shows. The back button runs
 * whatever listener was set, and nothing if none was set.
 */
package app.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixvafen.scanner.R

/** A full-screen progress page with a title, a percentage and a back button. */
class LoadingFragment : Fragment() {
    private var progress = 0
    private var onBack: (() -> Unit)? = null

    fun setProgress(progress: Int) {
        this.progress = progress
        view?.findViewById<ProgressBar>(R.id.progress_bar)?.progress = progress
        // For example, title "Saving" and progress 40 show "Saving 40%"; without a title the text
        // is " 40%".
        view?.findViewById<TextView>(R.id.title)?.text = "${arguments?.getString("title") ?: ""} $progress%"
    }

    fun setOnBackListener(listener: () -> Unit) { onBack = listener }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_loading, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Applies the value stored before the view existed.
        setProgress(progress)
        view.findViewById<View>(R.id.back).setOnClickListener { onBack?.invoke() }
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String) = LoadingFragment().apply { arguments = Bundle().apply { putString("title", title) } }
    }
}
