/*
 * Draws the pages of apps that PortalViewModel publishes and asks it to load them. Each new value
 * clears and rebuilds every page, so nothing from an earlier value remains.
 */
package com.galvonex.portal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galvonex.portal.vm.PortalViewModel
import com.hszy.yzj.R

/**
 * The workbench's common apps as PortalViewModel pages them: each page a grid of four columns, so a
 * single-line page is one row and a two-line page two; each app its name under its icon (the built-in
 * logo, else a placeholder).
 */
class PortalFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.portal_fragment_apps, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pages = view.findViewById<LinearLayout>(R.id.portal_pages)
        val viewModel = PortalViewModel.getViewModel(this)
        // Observed with the view's lifecycle, so updates stop once the view is destroyed.
        // Observing before loadData lets the first value be drawn.
        viewModel.appViewDataLiveData.observeValue(viewLifecycleOwner) { showPages(pages, it) }
        viewModel.loadData()
    }

    private fun showPages(pages: LinearLayout, data: PortalViewModel.AppViewData) {
        pages.removeAllViews()
        for (apps in data.pageApps) {
            // Inflated without attaching, so the parent's layout params apply, then added by hand.
            val grid = layoutInflater.inflate(R.layout.portal_item_page, pages, false) as GridLayout
            for (app in apps) {
                val item = layoutInflater.inflate(R.layout.portal_item_app, grid, false) as TextView
                item.text = app.appName
                // The icon goes in the top slot, above the name. A logo of 0 means no resource, so
                // the placeholder is used.
                item.setCompoundDrawablesWithIntrinsicBounds(0, if (app.logo != 0) app.logo else R.drawable.portal_app_default, 0, 0)
                grid.addView(item)
            }
            pages.addView(grid)
        }
    }
}
