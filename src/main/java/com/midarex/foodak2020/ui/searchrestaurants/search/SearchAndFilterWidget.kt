/*
 * Runs a search bottom sheet inside a fragment: a query field, a restaurants/items toggle, a row
 * of filter chips and one results list. Views are looked up from the fragment's view on every use.
 * The ON_CREATE handler wires the listeners. The query, search type, cuisines and tag are pushed
 * into SearchViewModel, and its search state feeds back into the refresh spinner, the empty-state
 * view and the matching adapter. Filter selections come from an activity-scoped view model, and
 * every change to them re-runs the search. Most helpers dereference fragment.view!!, so they must
 * run only while the view exists.
 */
package com.midarex.foodak2020.ui.searchrestaurants.search

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.TransitionManager
import cn.jzvd.Jzvd
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.models.brand.Brand
import com.midarex.foodak2020.models.filters.ItemTag
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.searchrestaurants.FilterRestaurantsAndItemsViewModel
import com.midarex.foodak2020.ui.searchrestaurants.SelectableItem
import com.midarex.foodak2020.ui.searchrestaurants.search.adapters.BrandItemsListAdapter
import com.midarex.foodak2020.ui.searchrestaurants.search.adapters.BrandsListAdapter
import com.midarex.foodak2020.ui.searchrestaurants.search.adapters.FiltersListAdapter
import com.midarex.foodak2020.utils.KeyboardUtils
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.extensions.launchBrandDetailsActivity
import com.midarex.foodak2020.utils.liveevent.EventObserver
import com.midarex.foodak2020.utils.uihandler.EmptyStateHandler
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * initializeViews is bound to ON_CREATE of whatever lifecycle this observer is added to, and the
 * fragment's view must already exist at that point. sheetBehavior is assigned only there, so
 * isClosed, openSearch and openBottomSheet must not be called before it.
 */
class SearchAndFilterWidget(private val fragment: BaseFragment) : LifecycleObserver {

    /**
     * The view model is resolved through Koin on first access, scoped to the fragment rather than
     * created with this object.
     */
    private val searchViewModel by lazy {
        fragment.getViewModel<SearchViewModel>()
    }
    /**
     * This is a lateinit field set in initializeViews. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sheetBehavior: BottomSheetBehavior<CoordinatorLayout>
    /**
     * The owner is the hosting activity, so the filter state outlives this fragment. Anything else
     * in the activity that resolves the view model the same way shares it.
     */
    private val filterRestaurantsAndItemsViewModel by lazy {
        fragment.getSharedViewModel<FilterRestaurantsAndItemsViewModel>(
            from = { fragment.activity as ViewModelStoreOwner })
    }
    private val eventLogger by lazy {
        fragment.getKoin().rootScope.get<EventLogger>()
    }
    /**
     * Tapping a brand opens its details with no item id.
     */
    private val brandsListAdapter =
        BrandsListAdapter { launchRestaurantActivity(it) }
    /**
     * The first lambda removes one chip at its adapter position. The second clears every selection
     * in the shared view model.
     */
    private val filtersListAdapter =
        FiltersListAdapter({ item, position -> removeFilter(item, position) }) {
            filterRestaurantsAndItemsViewModel.clearSelections()
        }
    /**
     * This is lazy because fragment.view is null when the widget is constructed. The message and
     * icon given here are only defaults, since showEmptyList replaces them before every show or
     * hide.
     */
    private val emptyStateHandler by lazy {
        val emptyView = fragment.view!!.findViewById<TextView>(R.id.textViewEmptyState)

        EmptyStateHandler(
            R.string.empty_state_message_search,
            R.drawable.ic_empty_search,
            emptyView

        )
    }
    /**
     * Tapping an item opens its brand with that item's id, so the details screen can target it.
     */
    private val brandItemsListAdapter = BrandItemsListAdapter { brand, itemId ->
        launchRestaurantActivity(brand, itemId)
    }

    /**
     * Only one tag filter is held, so removing any ItemTag chip nulls the whole tag selection.
     * Cuisine chips are removed one by one from the list. The chip leaves the adapter's list
     * before notifyItemRemoved so the item count matches. setCurrentFilters then pushes the new
     * filters and searches again.
     */
    private fun removeFilter(item: SelectableItem, pos: Int) {
        if (item.data() is ItemTag) {
            filterRestaurantsAndItemsViewModel.currentTagsFilters = null
        } else {
            filterRestaurantsAndItemsViewModel.currentCuisinesFilters.remove(item)
        }
        filtersListAdapter.filters.remove(item)
        // If this was the last chip and the query is empty, showFilterList also empties both
        // result lists.
        showFilterList(filtersListAdapter.filters.isNotEmpty())
        filtersListAdapter.notifyItemRemoved(pos)
        setCurrentFilters()
    }

    /**
     * A null name or cuisine is logged as an empty string. The source value is read from a fixed
     * index of the logger's constant array.
     */
    private fun launchRestaurantActivity(brand: Brand, itemId: Long? = null) {
        eventLogger.logRestaurantViewed(
            brand.name.orEmpty(),
            brand.cuisineName.orEmpty(),
            EventLogger.EVENT_RESTAURANT_VIEWED_PROPERTY_RESTAURANT_SOURCE_VALUE[4]
        )

        fragment.launchBrandDetailsActivity(brand, itemId)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun initializeViews() {
        // bottom sheet setup
        sheetBehavior =
            BottomSheetBehavior.from(fragment.view!!.findViewById(R.id.coordinatorLayoutSearch))
        // The sheet starts collapsed, and openBottomSheet compares against this state to decide
        // whether to act.
        sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        // pull to refresh configuration
        fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).requestFocus()
        fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(
            ContextCompat.getColor(fragment.requireActivity(), R.color.colorAccent)
        )
        fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // search returns false when it did not start a search. In that case the spinner that
            // the pull gesture turned on is switched off here.
            if (!searchViewModel.search(searchQuery)) {
                fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                    false
            }
        }

        // hide keyboard on scroll
        fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // This fires on every scroll state change, including settling. Turning focusable
                // off clears focus from the search field, and turning focusableInTouchMode back on
                // makes it focusable again, so a tap can still focus it.
                KeyboardUtils.hideKeyboard(fragment.requireActivity())
                fragment.view?.findViewById<TextInputEditText?>(R.id.editTextSearch)?.isFocusable =
                    false
                fragment.view?.findViewById<TextInputEditText?>(R.id.editTextSearch)?.isFocusableInTouchMode =
                    true
            }
        })

        // keyboard search key clicked
        fragment.view!!.findViewById<TextInputEditText>(R.id.editTextSearch)
            .setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH && searchQuery.isNotEmpty()) {
                    // hide keyboard
                    KeyboardUtils.hideKeyboard(fragment.requireActivity(), v)
                    // This uses the same focus drop as the scroll listener, so the keyboard does
                    // not come back once the search starts.
                    fragment.view!!.findViewById<TextInputEditText>(R.id.editTextSearch).isFocusable =
                        false
                    fragment.view!!.findViewById<TextInputEditText>(R.id.editTextSearch).isFocusableInTouchMode =
                        true

                    // do search
                    searchViewModel.search(searchQuery)
                    // The action is consumed only for the search key with a non-blank query.
                    // Otherwise false hands it back to the default handling.
                    return@setOnEditorActionListener true
                }
                false
            }

        // search text watcher
        fragment.view!!.findViewById<TextView>(R.id.editTextSearch).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The query is trimmed, so whitespace-only text counts as empty. The clear button
                // is hidden and both adapters are emptied, but no new search is started.
                if (searchQuery.isEmpty()) {
                    fragment.view!!.findViewById<ImageView>(R.id.imageViewClear).visibility =
                        View.GONE
                    showEmptyList(false)
                    brandsListAdapter.submitList(ArrayList())
                    brandItemsListAdapter.submitList(ArrayList())
                } else {
                    fragment.view!!.findViewById<ImageView>(R.id.imageViewClear).visibility =
                        View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        // clear search text
        fragment.view!!.findViewById<ImageView>(R.id.imageViewClear).setOnClickListener {
            // Setting empty text triggers the TextWatcher above, which does the list clearing.
            fragment.view!!.findViewById<TextInputEditText>(R.id.editTextSearch).setText("")
        }

        // search type click
        fragment.view!!.findViewById<MaterialButton>(R.id.buttonRestaurants).setOnClickListener {
            // This uses the same path as the initial setup, so the type, colours, hint, adapter
            // and search all change together.
            switchLists(true)
        }
        fragment.view!!.findViewById<MaterialButton>(R.id.buttonItems).setOnClickListener {
            switchLists(false)
        }

        // configure lists initial
        switchLists(true)

        // observe search list
        searchViewModel.searchStateLiveData.observe(fragment,
            EventObserver(this::handleSearchState))

        // configure filter list
        fragment.view!!.findViewById<RecyclerView>(R.id.recyclerViewFilters).adapter =
            filtersListAdapter
        // Each emission shows or hides the chip row, replaces the chip list, then pushes the
        // filters and searches. So every filter change causes one search call.
        filterRestaurantsAndItemsViewModel.currentAllFiltersLiveData.observe(fragment) { selectableItems ->
            showFilterList(selectableItems.isNotEmpty())
            filtersListAdapter.setList(selectableItems)
            setCurrentFilters()
        }
    }

    /**
     * Cuisines and the tag id must be set before search so the query uses them. The tag id is null
     * when no tag is selected.
     */
    private fun setCurrentFilters() {
        searchViewModel.setCuisines(filterRestaurantsAndItemsViewModel.currentCuisinesFilters)
        searchViewModel.setTags(
            filterRestaurantsAndItemsViewModel.currentTagsFilters?.id()
        )
        searchViewModel.search(searchQuery)
    }

    private fun showFilterList(show: Boolean) {

        // With no chips and no query, results from earlier searches are cleared and no empty-state
        // message is shown.
        if (!show && searchQuery.isEmpty()) {
            brandsListAdapter.submitList(ArrayList())
            brandItemsListAdapter.submitList(ArrayList())
            showEmptyList(false)
        }
        // Visibility and the transition change only when the chip row actually changes state, so
        // repeated calls with the same flag do nothing.
        if (show && fragment.view!!.findViewById<RecyclerView>(R.id.recyclerViewFilters).visibility == View.GONE) {
            fragment.view!!.findViewById<RecyclerView>(R.id.recyclerViewFilters).visibility =
                View.VISIBLE
            TransitionManager.beginDelayedTransition(
                fragment.view!!.findViewById<RecyclerView>(R.id.recyclerViewFilters).parent as ViewGroup
            )
        } else if (!show && fragment.view!!.findViewById<RecyclerView>(R.id.recyclerViewFilters).visibility == View.VISIBLE) {
            fragment.view!!.findViewById<RecyclerView>(R.id.recyclerViewFilters).visibility =
                View.GONE
            TransitionManager.beginDelayedTransition(
                fragment.view!!.findViewById<RecyclerView>(R.id.recyclerViewFilters).parent as ViewGroup
            )
        }
    }

    /**
     * Loaded results go to the adapter chosen by the state's searchBrands flag, not by whichever
     * adapter is currently attached. A Failed state shows the empty view with the error only when
     * that adapter has no items, so earlier results stay visible. The error is always passed to
     * fragment.handleError.
     */
    private fun handleSearchState(listState: SearchState) {
        when (listState.state) {
            is AsyncState.Init -> {
                showLoadingList(false)
                showEmptyList(false)
            }
            is AsyncState.Loading -> {
                showLoadingList(true)
                showEmptyList(false)
            }
            is AsyncState.Loaded -> {
                showLoadingList(false)
                // If the result is empty and loadList is false, no empty state is shown and both
                // adapters keep their contents.
                showEmptyList(listState.state.result.isEmpty() && listState.loadList)
                if (listState.loadList) {
                    if (listState.searchBrands) {
                        brandsListAdapter.submitList(listState.state.result)
                    } else {
                        brandItemsListAdapter.submitList(listState.state.result)
                    }
                }

            }
            is AsyncState.Failed -> {
                // show error
                showLoadingList(false)
                showEmptyList(
                    (if (listState.searchBrands) brandsListAdapter else brandItemsListAdapter).itemCount == 0,
                    listState.state.failed
                )
                fragment.handleError(listState.state.failed)
            }
        }
    }


    /**
     * When the chip row is visible, the filter-specific message and icon are used. Otherwise the
     * plain search ones are used, so the empty view explains whether filters may be the cause.
     */
    private fun showEmptyList(show: Boolean, error: Throwable? = null) {
        //pick empty case
        val isFilterEmpty =
            fragment.view!!.findViewById<RecyclerView>(R.id.recyclerViewFilters).visibility == View.VISIBLE
        emptyStateHandler.setEmptyStateIcons(
            if (isFilterEmpty) R.string.empty_state_message_search_filter else R.string.empty_state_message_search,
            if (isFilterEmpty) R.drawable.ic_empty_search_filter else R.drawable.ic_empty_search
        )

        emptyStateHandler.showEmptyList(show, error)
    }

    private fun showLoadingList(show: Boolean) {
        fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
            show
    }

    /**
     * The query is read from the field on every access, so callers always see the current text. It
     * is never cached.
     */
    private val searchQuery: String
        get() = fragment.view!!.findViewById<TextInputEditText>(R.id.editTextSearch).text.toString()
            .trim()


    /**
     * The active button gets an accent background with white text, and the other the reverse. Each
     * adapter keeps its last list, so switching shows the old results until the new search
     * answers.
     */
    private fun switchLists(isRestaurants: Boolean) {
        searchViewModel.setSearchType(isRestaurants)
        fragment.view!!.findViewById<MaterialButton>(R.id.buttonRestaurants)
            .setBackgroundColor(
                ContextCompat.getColor(
                    fragment.requireActivity(),
                    if (isRestaurants) R.color.colorAccent else R.color.white
                )
            )
        fragment.view!!.findViewById<MaterialButton>(R.id.buttonRestaurants).setTextColor(
            ContextCompat.getColor(
                fragment.requireActivity(),
                if (isRestaurants) R.color.white else R.color.colorAccent
            )
        )
        fragment.view!!.findViewById<MaterialButton>(R.id.buttonItems).setBackgroundColor(
            ContextCompat.getColor(
                fragment.requireActivity(),
                if (isRestaurants) R.color.white else R.color.colorAccent
            )
        )
        fragment.view!!.findViewById<MaterialButton>(R.id.buttonItems).setTextColor(
            ContextCompat.getColor(
                fragment.requireActivity(),
                if (isRestaurants) R.color.colorAccent else R.color.white
            )
        )
        fragment.view!!.findViewById<TextInputEditText>(R.id.editTextSearch)
            .setHint(if (isRestaurants) R.string.search_label_search_restaurants else R.string.search_label_search_items)

        // Only the attached adapter is shown, while handleSearchState may fill either one.
        fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter =
            if (isRestaurants) brandsListAdapter else brandItemsListAdapter
        searchViewModel.search(searchQuery)
    }

    /**
     * Gaining focus always expands the sheet. Losing focus collapses it only when there is no
     * query and no chip row, so text or filters keep the sheet open.
     */
    fun openSearch(focus: Boolean) {
        if (focus) {
            openBottomSheet(true)
        } else if (!focus && searchQuery.isEmpty() && fragment.view!!.findViewById<RecyclerView>(
                R.id.recyclerViewFilters
            ).visibility == View.GONE
        ) {
            openBottomSheet(false)
        }
    }

    /**
     * Collapsed, dragging, settling and every other non-expanded state all count as closed.
     */
    fun isClosed() = sheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED

    fun openBottomSheet(open: Boolean) {
        // Opening releases every Jzvd video player and hides the activity's viewHideToolbar if it
        // exists. Opening an already expanded sheet does nothing.
        if (open && sheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
            Jzvd.releaseAllVideos()
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            fragment.requireActivity().findViewById<View>(R.id.viewHideToolbar)?.let {
                it.visibility = View.GONE
                TransitionManager.beginDelayedTransition(it.parent as ViewGroup)
            }
        } else if (!open && sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            // Closing empties the query, which clears the lists through the TextWatcher. It also
            // clears all filter selections before collapsing, so the next opening starts fresh.
            fragment.view!!.findViewById<TextInputEditText>(R.id.editTextSearch).setText("")
            filterRestaurantsAndItemsViewModel.clearSelections()
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            fragment.requireActivity().findViewById<View>(R.id.viewHideToolbar)?.let {
                it.visibility = View.VISIBLE
                TransitionManager.beginDelayedTransition(it.parent as ViewGroup)
            }
        }
    }
}
