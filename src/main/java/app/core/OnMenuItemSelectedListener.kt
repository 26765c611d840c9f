package app.core

/** Gets the index of the row tapped in a MenuPopupWindow. */
fun interface OnMenuItemSelectedListener {
    fun onItemSelected(position: Int)
}
