package com.ixvafen.scanner.imageprocessing.activity

import android.content.DialogInterface
import app.core.Analytics
import app.core.DialogHelper
import app.core.FilterProcessor
import com.ixvafen.scanner.R
import com.ixvafen.scanner.ui.FilterRecyclerView

internal class DeleteDialogListener(private val activity: ImageEditActivity) :
    FilterProcessor.DeleteListener {
    override fun showDeleteDialog(rootView: FilterProcessor) {

        DialogHelper.showConfirmDialog(
            activity,
            "",
            activity.getString(R.string.deleteTip),
            activity.getString(R.string.delete),
            { dialogInterface, i ->

                deleteCurrentImage(activity,dialogInterface, i)
            },
            activity.getString(R.string.cancel),
            { dialogInterface, i -> dialogInterface.dismiss() }
        )
    }

    companion object {
            /**
             * Removes the page at the pager's current position. If no images remain, the camera is
             * reopened instead of refreshing the filter strip.
             */
            fun deleteCurrentImage(activity: ImageEditActivity, dialogInterface: DialogInterface, i: Int) {
                activity.imageList.removeAt(activity.mViewPager.currentItem)
                activity.pagerAdapter.notifyDataSetChanged()
                if (activity.imageList.isEmpty()) {
                    activity.cameraService.openCamera(
                        activity,
                        activity.sceneName,
                        activity.presentPath
                    )
                } else {
                    // Posted so the refresh reads currentItem only after the pager has handled the
                    // adapter change for the shorter list.
                    activity.mViewPager.post { refreshFilterView(activity) }
                }

                // The event is tracked in both branches, before the dialog closes.
                Analytics.trackEvent("click", "delete", activity.sourcePath)
                dialogInterface.dismiss()
            }

            private fun refreshFilterView(activity: ImageEditActivity) {
                activity.updateIndicator()

                val filterRecyclerView =
                    activity.findViewById<FilterRecyclerView>(R.id.filterRecyclerView)

                // Only reached when imageList is non-empty, so currentItem indexes a remaining
                // image.
                val sourcePath = activity.imageList[activity.mViewPager.currentItem].path
                val filter = activity.imageList[activity.mViewPager.currentItem].filterType
                filterRecyclerView.updateImageAt(sourcePath, filter)
            }


    }
}
