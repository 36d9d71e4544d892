/*
 * Keeps two layers of restaurant filter choices: pending cuisine and tag picks that the sheet
 * updates freely, and applied ones that applySelectedFilters copies over and publishes as one
 * combined list. fetchCuisinesList loads cuisines off the main thread, marks those already applied
 * as selected, and caches the full list. filterCuisines searches that cache and marks the pending
 * picks. clearSelections empties both layers, publishes an empty filter list and reloads cuisines.
 * Applying and clearing are both reported to the event logger.
 */
package com.midarex.foodak2020.ui.searchrestaurants

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.midarex.foodak2020.base.BaseViewModel
import com.midarex.foodak2020.models.filters.Cuisine
import com.midarex.foodak2020.models.filters.ItemTag
import com.midarex.foodak2020.repository.Repository
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.liveevent.Event
import com.midarex.foodak2020.utils.optionslistadapter.Option

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FilterRestaurantsAndItemsViewModel(private val repository: Repository) : BaseViewModel(repository) {

    /**
     * Cache of the last loaded cuisines, which filterCuisines reads; searches return nothing until
     * a fetch succeeds.
     */
    private val fullCuisinesList = mutableListOf<SelectedItem<Cuisine>>()

    /**
     * Pending cuisine picks, replaced wholesale by updateCuisinesListItems and committed only by
     * applySelectedFilters.
     */
    private val cuisinesFiltersNotApplied = mutableListOf<SelectableItem>()

    /**
     * Pending tag pick; at most one tag can be pending at a time.
     */
    private var currentTagFilterNotApplied: SelectableItem? = null // one

    internal val currentCuisinesFilters = mutableListOf<SelectableItem>() // multiple

    internal var currentTagsFilters: SelectableItem? = null

    private val _currentAllFiltersLiveData = MutableLiveData<List<SelectableItem>>()
    val currentAllFiltersLiveData: LiveData<List<SelectableItem>> = _currentAllFiltersLiveData

    private val bottomSheetExpansionState = MutableLiveData<Event<Boolean>>()

    fun observeBottomSheetExpansionState(): LiveData<Event<Boolean>> = bottomSheetExpansionState

    private val _cuisinesListStateLiveData = MutableLiveData<CuisinesListState>()
    val cuisinesListStateLiveData: LiveData<CuisinesListState> = _cuisinesListStateLiveData

    fun fetchCuisinesList() {
        viewModelScope.launch(Dispatchers.IO) {
            // The state is read once here, so the Failed and Loaded values below are built from
            // this snapshot, not from later posts.
            var state = _cuisinesListStateLiveData.value ?: CuisinesListState()
            _cuisinesListStateLiveData.postValue(state.copy(state = AsyncState.Loading))

            val filterCuisinesResponse = repository.fetchCuisinesFilters(onError = {
                _cuisinesListStateLiveData.postValue(state.copy(state = AsyncState.Failed(it) {
                    fetchCuisinesList()
                }))
            })

            // A null response or body posts nothing further, leaving the last posted state in
            // place.
            filterCuisinesResponse?.body?.let { body ->
                val items = body.items?.map {
                    // A cuisine without a key uses its name as its id.
                    val id = it.key ?: it.name
                    // Marks come from the applied filters, whereas filterCuisines marks the
                    // pending ones.
                    SelectedItem(id, it, isItemSelected(currentCuisinesFilters, id))
                } ?: emptyList()

                // Swapping the cache on Main keeps its writes on the main thread.
                withContext(Dispatchers.Main) {
                    fullCuisinesList.clear()
                    fullCuisinesList.addAll(items)
                }

                _cuisinesListStateLiveData.postValue(
                    state.copy(
                        state = AsyncState.Loaded(
                            items
                        )
                    )
                )
            }
        }
    }

    fun expandBottomSheet(shouldExpandBottomSheet: Boolean) {
        bottomSheetExpansionState.value = Event(shouldExpandBottomSheet)
    }

    fun updateCuisinesListItems(selectableItem: List<SelectableItem>) {
        cuisinesFiltersNotApplied.apply {
            clear()
            addAll(selectableItem)
        }
    }

    fun updateTagsListItems(selectableItem: SelectableItem) {
        // Deselecting clears the pending tag rather than storing an unselected item.
        currentTagFilterNotApplied = if (!selectableItem.selected()) {
            null
        } else {
            selectableItem
        }
    }

    fun applySelectedFilters() {
        currentTagsFilters = currentTagFilterNotApplied
        currentCuisinesFilters.apply {
            clear()
            addAll(cuisinesFiltersNotApplied)
        }

        // Cuisines come first and the tag, if any, last. For example, two cuisines and one tag
        // give three items.
        val currentAllFilters = mutableListOf<SelectableItem>().apply {
            addAll(currentCuisinesFilters)
            currentTagsFilters?.let { add(it) }
        }

        // Items whose data is not a Cuisine are logged as empty names in the joined string.
        eventLogger.logFilterAlgolia(
            currentCuisinesFilters.joinToString { (it.data() as? Cuisine)?.name ?: "" },
            (currentTagsFilters?.data() as? ItemTag)?.name
        )

        _currentAllFiltersLiveData.postValue(currentAllFilters)
    }

    fun clearSelections() {
        cuisinesFiltersNotApplied.clear()
        currentTagFilterNotApplied = null

        currentCuisinesFilters.clear()
        currentTagsFilters = null
        _currentAllFiltersLiveData.postValue(mutableListOf())
        // The refetch rebuilds the list with nothing marked, because the applied cuisines are now
        // empty.
        fetchCuisinesList()

        eventLogger.logFilterAlgolia(
            clearAction = true
        )
    }

    fun filterCuisines(query: String) {
        val state = _cuisinesListStateLiveData.value ?: CuisinesListState()

        if (query.isBlank()) {
            val items = fullCuisinesList.map {
                it.copy(isSelected = isItemSelected(cuisinesFiltersNotApplied, it.id))
            }
            _cuisinesListStateLiveData.postValue(
                state.copy(
                    state = AsyncState.Loaded(items)
                )
            )
        } else {
            // Both sides are lowercased, so the query "ital" matches "Italian".
            val items = fullCuisinesList.filter {
                it.data.name.lowercase(Locale.getDefault())
                    .contains(query.lowercase(Locale.getDefault()))
            }.map {
                it.copy(isSelected = isItemSelected(cuisinesFiltersNotApplied, it.id))
            }

            _cuisinesListStateLiveData.postValue(
                state.copy(
                    state = AsyncState.Loaded(items),
                    filtered = true
                )
            )
        }
    }

}

/**
 * The id string serves as both the item id and the cuisine key; a null name becomes an empty
 * string.
 */
fun Option.toCuisineSelectedItem(): SelectedItem<Cuisine> = SelectedItem(
    id.toString(),
    Cuisine(
        key = id.toString(), name = name ?: ""
    ),
    isSelected
)

fun Option.toTagsSelectedItem(): SelectedItem<ItemTag> = SelectedItem(
    id.toString(),
    ItemTag(
        id = id.toString(), name = name ?: ""
    ),
    isSelected
)

/**
 * Matches by id only; an empty list gives false.
 */
private fun isItemSelected(selectableItems: List<SelectableItem>, itemId: String): Boolean {
    return selectableItems.any { itemId == it.id() }
}
