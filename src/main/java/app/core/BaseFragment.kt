package app.core

import androidx.fragment.app.Fragment

/** The app's base page: each page names itself for the stats calls. */
open class BaseFragment : Fragment() {
    open fun getPageName(): String = ""
}
