/*
 * Callbacks for a float-ball settings row: a tap on it and its switch changing.
 */
package com.ixvafen.scanner.floatwindow.general

import android.widget.CompoundButton
import com.ixvafen.scanner.floatwindow.general.data.GeneralBean

interface GeneralItemListener {
    fun onItemClick(data: GeneralBean)
    fun onItemCheckedChanged(button: CompoundButton, data: GeneralBean, isChecked: Boolean)
}
