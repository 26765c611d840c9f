package com.ixvafen.scanner.imageprocessing.activity

import com.ixvafen.scan.R
import com.ixvafen.scanner.ui.FilterRecyclerView

internal suspend fun ImageEditActivity.refreshFiltersAfterLoad() {
    getProgressDialogOf().dismiss()
    refreshPager()
    val viewPager = getViewPagerOf()
    // Posted so the filter strip reads the pager's current item only after refreshPager has taken
    // effect.
    viewPager.post {
        refreshFilterView()
    }
}

internal fun ImageEditActivity.refreshFilterView() {
    val filterList = findViewById<FilterRecyclerView>(R.id.filter_list)
    filterList.updateImageAt(getImageListOf()[getViewPagerOf().currentItem].path, getImageListOf()[getViewPagerOf().currentItem].filterType)
}
