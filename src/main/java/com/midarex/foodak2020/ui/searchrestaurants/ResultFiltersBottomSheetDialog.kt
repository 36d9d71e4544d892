/*
 * Shows the result filters as a bottom sheet with a cuisine tab and a tags tab. It shares its view
 * model with the host activity through Koin's sharedViewModel. Setup runs in onViewCreated: it
 * wires the pager to the tabs and configures the sheet as collapsed and not draggable. It then
 * listens for expansion events that switch the sheet between full screen height and wrap-content.
 * Apply commits the selections through the view model and then closes the sheet, while Clear All
 * only resets the selections.
 */
package com.midarex.foodak2020.ui.searchrestaurants

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayoutMediator
import com.midarex.foodak2020.R
import com.midarex.foodak2020.utils.KeyboardUtils
import com.midarex.foodak2020.utils.extensions.px
import com.midarex.foodak2020.utils.getScreenHeight
import com.midarex.foodak2020.utils.liveevent.EventObserver
import kotlinx.android.synthetic.main.result_filter_bottom_sheet.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ResultFiltersBottomSheetDialog : BottomSheetDialogFragment() {

    private val filterRestaurantsAndItemsViewModel by sharedViewModel<FilterRestaurantsAndItemsViewModel>()


    override fun getTheme() = R.style.ResultFiltersBottomSheetStyle


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) =
        inflater.inflate(R.layout.result_filter_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewPagerFilterTabs.adapter = ResultFilterPagerAdapter(this)
        // With only two pages, a limit of 2 keeps both the cuisine and the tags page alive while
        // the other one is shown.
        viewPagerFilterTabs.offscreenPageLimit = 2
        // The order of these titles must match the adapter positions, with index 0 for cuisine and
        // 1 for tags, because the mediator indexes this list by position.
        val tabs = listOf(getString(R.string.filters_label_cuisine),getString(R.string.filters_label_tags))
        TabLayoutMediator(tabLayoutFilterTabs, viewPagerFilterTabs) { tab, position ->
            tab.text = tabs[position]
        }.attach()

        buttonDismiss.setOnClickListener {
            dismiss()
        }

        // This cast relies on the dialog created by BottomSheetDialogFragment being a
        // BottomSheetDialog.
        val bottomSheetBehavior = (dialog as BottomSheetDialog).behavior
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheetBehavior.peekHeight = 500.px()
        bottomSheetBehavior.isDraggable = false
        bottomSheetBehavior.isFitToContents = true
        bottomSheetBehavior.skipCollapsed = true
        filterRestaurantsAndItemsViewModel.observeBottomSheetExpansionState()
            .observe(viewLifecycleOwner, EventObserver {
                // A true event stretches the root to the screen height and expands the sheet. A
                // false event shrinks it back to wrap-content and collapses it.
                if (it) {
                    // The height is changed on the existing layout params, so requestLayout is
                    // needed for the new height to be measured.
                    rootView.layoutParams.height = requireContext().getScreenHeight()
                    rootView.requestLayout()
                    (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
                } else {
                    rootView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    rootView.requestLayout()
                    (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            })
        viewPagerFilterTabs.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Moving to another tab closes any open soft keyboard.
                KeyboardUtils.hideKeyboard(requireActivity())
                super.onPageSelected(position)
            }
        })
        buttonApply.setOnClickListener {

            // Filters are applied before dismiss, so the view model holds the new selection once
            // the sheet is gone.
            filterRestaurantsAndItemsViewModel.applySelectedFilters()
            dismiss()

        }
        buttonClearAll.setOnClickListener {
            // Unlike Apply, this leaves the sheet open.
            filterRestaurantsAndItemsViewModel.clearSelections()
        }


    }


}
