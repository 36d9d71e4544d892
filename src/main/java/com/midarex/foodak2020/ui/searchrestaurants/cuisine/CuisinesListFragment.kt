/*
 * Shows a searchable, multi-select list of cuisines and keeps it in step with a view model shared
 * with other screens. The view model's cuisine list state drives the spinner, the adapter contents
 * and the error dialog, while user input flows back the other way: typing filters the list,
 * tapping a row sends the whole current selection, and focusing the search field expands the
 * bottom sheet. The list is requested again each time the view is created.
 */
package com.midarex.foodak2020.ui.searchrestaurants.cuisine

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager

import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.searchrestaurants.FilterRestaurantsAndItemsViewModel
import com.midarex.foodak2020.ui.searchrestaurants.toCuisineSelectedItem
import com.midarex.foodak2020.utils.KeyboardUtils
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.utils.optionslistadapter.Option
import com.midarex.foodak2020.utils.optionslistadapter.OptionsListAdapter
import com.midarex.foodak2020.utils.views.ItemDecorationCustomMargins

import kotlinx.android.synthetic.main.fragment_cuisines_list.*

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CuisinesListFragment : BaseFragment(R.layout.fragment_cuisines_list) {

    private val filterRestaurantsAndItemsViewModel: FilterRestaurantsAndItemsViewModel  by sharedViewModel()

    /**
     * Multiple selection lets several cuisines be checked at once; the adapter, not this fragment,
     * tracks which rows are selected.
     */
    private val optionsListAdapterCuisines = OptionsListAdapter ( allowMultipleSelection = true )

    private fun filterCuisines (filterText: String) {
        filterRestaurantsAndItemsViewModel.filterCuisines(filterText)
    }

    private fun showLoadingList (show: Boolean) {
        progressBarLoading.isVisible = show
    }

    protected override fun setupViews(rootView: View) {

        recyclerViewCuisinesList.run {
            // With no item animator, rows are swapped in place when the list is re-filtered or
            // re-selected, with no change animations.
            this.itemAnimator = null
            layoutManager = LinearLayoutManager( this@CuisinesListFragment.context )
            addItemDecoration(ItemDecorationCustomMargins(
                bottom = 8
                , top = 8
            ))
            adapter = optionsListAdapterCuisines
        }

        optionsListAdapterCuisines.onItemClickedListener = object : OptionsListAdapter.OnItemClickedListener {
            override fun onItemClicked(view: View, position: Int) {
                // The selection changes first, so the list read next already includes this click,
                // and the view model gets the full set each time rather than just the clicked row.
                optionsListAdapterCuisines.selectItem(position)
                val optionsSelected = optionsListAdapterCuisines.getCurrentSelectedOption()
                filterRestaurantsAndItemsViewModel.updateCuisinesListItems(
                    optionsSelected.map { it.toCuisineSelectedItem() }
                )
            }
        }

        // Only the search key is consumed; returning false for other actions leaves them to the
        // default handling.
        editTextSearch.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ) {
                filterCuisines(view.text?.toString() ?: "")
                KeyboardUtils.hideKeyboard(requireActivity(), view)

                filterRestaurantsAndItemsViewModel.expandBottomSheet(false)
                // Clearing focus also fires the focus listener below with hasFocus false, which
                // collapses the sheet a second time.
                view.clearFocus()
                return@setOnEditorActionListener true
            } else { return@setOnEditorActionListener false }
        }

        editTextSearch.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun afterTextChanged(s: Editable?) { }
            // Filters on every keystroke, so the search key adds nothing to filtering but closing
            // the keyboard and collapsing the sheet.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                filterCuisines(s?.toString() ?: "")
            }
        })

        // The sheet stays expanded only while the search field has focus.
        editTextSearch.setOnFocusChangeListener { v, hasFocus ->
            filterRestaurantsAndItemsViewModel.expandBottomSheet(hasFocus)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to the view lifecycle, so a recreated view gets a fresh observer and no stale one
        // keeps updating removed views.
        filterRestaurantsAndItemsViewModel.cuisinesListStateLiveData.observe(viewLifecycleOwner) { asyncState ->
            if (asyncState == null) { return@observe }

            when ( asyncState.state ) {
                AsyncState.Init -> {
                    showLoadingList( false )
                }
                AsyncState.Loading -> {
                    showLoadingList(true)
                }
                is AsyncState.Loaded -> {
                    showLoadingList( false )
                    val options = asyncState.state.result.map {
                        // Each result carries its own selected flag, so earlier choices stay
                        // checked after a filter or reload.
                        Option( it.data.key, it.data.name, it.isSelected)
                    }
                    optionsListAdapterCuisines.setList( ArrayList( options ), asyncState.filtered )
                }
                is AsyncState.Failed -> {
                    showLoadingList(false)
                    // A failure with no message falls back to a generic string, and the dialog's
                    // action runs the retry only if the state supplies one.
                    MessageDialog(
                        context = requireContext(),
                        message = asyncState.state.failed.message ?: getString(R.string.general_error_unknown),
                        action = { asyncState.state.action?.invoke() }
                    )
                }
            }
        }

        filterRestaurantsAndItemsViewModel.fetchCuisinesList()
    }

    /**
     * The keyboard is hidden on both pause and resume so it does not stay open across leaving and
     * returning.
     */
    override fun onPause() {
        KeyboardUtils.hideKeyboard(requireActivity(), editTextSearch)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        KeyboardUtils.hideKeyboard(requireActivity(), editTextSearch)
    }

}
