/*
 * Builds one radio button for each entry of the filters_tags string array and checks the one that
 * matches the shared view model's current tag filter, or the all-restaurant entry when there is no
 * filter. Checking a button sends that choice back to the view model. Each time
 * currentAllFiltersLiveData emits, the group is emptied and rebuilt so the checked state follows
 * the latest filters. The view model comes from Koin's sharedViewModel, so other fragments of the
 * same host see the same state.
 */
package com.midarex.foodak2020.ui.searchrestaurants.tags

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.ui.searchrestaurants.FilterRestaurantsAndItemsViewModel
import com.midarex.foodak2020.ui.searchrestaurants.toTagsSelectedItem
import com.midarex.foodak2020.utils.optionslistadapter.Option

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class TagsListFragment : BaseFragment(R.layout.fragment_sort_by_tags) {
    private val filterRestaurantsAndItemsViewModel: FilterRestaurantsAndItemsViewModel by sharedViewModel()

    override fun setupViews(rootView: View) {

        filterRestaurantsAndItemsViewModel.currentAllFiltersLiveData.observe(this) { list ->
            //clear list as it has updated more tags
            view!!.findViewById<RadioGroup>(R.id.radioGroup).removeAllViews()
            setUpRadioButtons()
        }
        setUpRadioButtons()
    }

    private fun setUpRadioButtons() = resources.getStringArray(R.array.filters_tags).forEach {
        //name
        val rdbtn = RadioButton(requireContext())
        rdbtn.layoutParams = RadioGroup.LayoutParams(
            RadioGroup.LayoutParams.MATCH_PARENT,
            RadioGroup.LayoutParams.WRAP_CONTENT
        )
        rdbtn.text = it

        //option
        val option = Option(
            it,
            it,
            (filterRestaurantsAndItemsViewModel.currentTagsFilters == null && it == getString(
                R.string.filters_type_tag_all_restaurant
            )) || filterRestaurantsAndItemsViewModel.currentTagsFilters?.id() == it
        )
        // The listener is attached before isChecked is set at the end, so the initial check also
        // calls updateTagsListItems.
        rdbtn.setOnCheckedChangeListener { _, isChecked ->
            option.isSelected =
                isChecked && option.name != getString(R.string.filters_type_tag_all_restaurant)
            if (isChecked) //select mode
                filterRestaurantsAndItemsViewModel.updateTagsListItems(option.toTagsSelectedItem())
        }
        view!!.findViewById<RadioGroup>(R.id.radioGroup).addView(rdbtn)
        // This runs after addView, so the RadioGroup unchecks the previously checked button.
        rdbtn.isChecked = option.isSelected
    }
}
