package com.ixvafen.scanner.floatwindow.general

import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.ixvafen.scanner.floatwindow.general.data.GeneralBean

/** A settings row; it follows its LiveData while the screen lives. */
class GeneralViewHolder(val binding: GeneralItemBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(item: LiveData<GeneralBean>) {
        binding.setItem(item)
    }
}
