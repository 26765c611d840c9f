/*
 * Shows the scan tools in a two-column grid and opens the camera when a tool is tapped. The
 * fragment-scoped SettingItemProvider supplies the tool list as observable data. Each new list
 * replaces both the span lookup and the adapter, so both always index the same list. A tap goes to
 * open(), which logs an analytics click and starts capture through the camera service found by its
 * ARouter route.
 */
package com.ixvafen.scanner.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.Analytics
import app.core.BaseFragment
import app.core.EventName
import app.core.FeatureItem
import app.core.PageName
import app.core.SettingItemProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixvafen.scanner.R
import com.ixvafen.scanner.router.interfaces.ICameraService

/** Home page 1: the scan tools of SettingItemProvider; a tool opens the camera with its scene. */
class HomeScanFragment : BaseFragment() {

    override fun getPageName() = PageName.SCAN_PAGE.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home_scan, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recycler = view.findViewById<RecyclerView>(R.id.scan_tools)
        // Two columns: a full-width item takes both cells of its row.
        val grid = GridLayoutManager(view.context, 2)
        recycler.layoutManager = grid
        // Observing with viewLifecycleOwner stops updates once the view is destroyed. Every
        // emission rebuilds the lookup and adapter from that emission's list.
        ViewModelProvider(this).get(SettingItemProvider::class.java).getItems().observe(viewLifecycleOwner) { items ->
            grid.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Type 0 takes one cell, any other type the whole row. For example, with types [0,
                // 0, 1] the first two items share a row and the third fills the next.
                override fun getSpanSize(position: Int) = if (items[position].type == 0) 1 else 2
            }
            recycler.adapter = ToolAdapter(items)
        }
    }

    private fun open(item: FeatureItem) {
        // A tool without a scene falls back to its title, both as the analytics label and as the
        // camera scene.
        val scene = item.scene ?: item.title
        Analytics.trackEvent(EventName.SCAN_PAGER_EVENT.value, getPageName(), "click", scene)
        val cameraService = ARouter.getInstance().build("/camera/CameraService").navigation() as ICameraService
        // An empty present path and no images start capture with no pages taken yet.
        cameraService.startCaptureWithImages(requireContext(), scene, "", null)
    }

    private inner class ToolAdapter(val items: List<FeatureItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        /**
         * The holder keeps no view references, so onBindViewHolder looks the views up on each
         * bind.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_home_tool, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val v = holder.itemView
            v.findViewById<TextView>(R.id.tool_title).text = item.title
            v.findViewById<TextView>(R.id.tool_desc).text = item.desc
            item.icon?.let { v.findViewById<ImageView>(R.id.tool_icon).setImageResource(it) }
            // The listener is set again on each bind so that it captures this position's item.
            v.setOnClickListener { open(item) }
        }
    }
}
