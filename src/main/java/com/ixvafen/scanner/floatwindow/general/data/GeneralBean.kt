package com.ixvafen.scanner.floatwindow.general.data

/** One row of the float-ball settings: a title and its switch. */
data class GeneralBean(val title: String, val checked: Boolean, val viewType: Int = 0)
