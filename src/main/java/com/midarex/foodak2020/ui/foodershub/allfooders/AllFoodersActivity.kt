/*
 * Shows a searchable, pull-to-refresh list of fooder profiles and opens a profile screen when one
 * is tapped. setupViews wires the toolbar, refresh colours, state observer, recycler and search
 * watcher, then starts the first query. getFooders reads the search box, asks AllFoodersViewModel
 * for a LiveData for that text and sends each emitted list to the adapter. Before a refresh or
 * edit starts a new query, observers on the view model's listLiveData are removed. Loading-state
 * events go through handleAllFoodersState to showLoadingList, which toggles the shimmer and stops
 * the refresh spinner.
 */
package com.midarex.foodak2020.ui.foodershub.allfooders

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.facebook.shimmer.ShimmerFrameLayout
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.user.fooder.profile.FooderProfileActivity
import com.midarex.foodak2020.utils.liveevent.EventObserver
import com.midarex.foodak2020.utils.uihandler.ListLoaderHandler
import com.midarex.foodak2020.viewmodels.FoodersProfileViewModel
import kotlinx.android.synthetic.main.activity_fooders_hub_list.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class AllFoodersActivity : BaseActivity(R.layout.activity_fooders_hub_list) {
    private val foodersProfileViewModel: FoodersProfileViewModel by viewModel()
    private val allFoodersViewModel: AllFoodersViewModel by viewModel()
    /**
     * Row taps in the adapter are routed to onFoodersClick.
     */
    private val allFoodersListAdapter = AllFoodersListAdapter(::onFoodersClick)
    /**
     * Lazy so the synthetic shimmer view is looked up on first use in showLoadingList, after the
     * layout is inflated, not during construction.
     */
    private val listLoaderHandler by lazy {
        ListLoaderHandler(arrayListOf<ShimmerFrameLayout>(shimmerLayoutFooder))
    }

    companion object {
        const val FOODERID = "fooderId"
    }

    private fun onFoodersClick(fooders: FoodersProfile) {
        startActivity(Intent(this, FooderProfileActivity::class.java).apply {
            // The whole profile object travels under the "profile" extra, not just an id.
            putExtra("profile",fooders)
        })
        overridePendingTransition(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
    }

    override fun setupViews() {
        //setup toolbar
        setToolbar(toolbar, true)
        textViewToolbarTitle.setText(R.string.fooders_hub_all_fooders_title)

        //custom handling for fooders
        linearLayoutFoodersLoading.visibility = View.VISIBLE

        //setup swipe to refresh
        swipeRefreshLayoutFooders.setColorSchemeColors(
            ContextCompat.getColor(
                this,
                R.color.colorAccent
            )
        )
        swipeRefreshLayoutFooders.setOnRefreshListener {
            // Refresh reruns the current search rather than clearing it, since getFooders rereads
            // the search box.
            allFoodersViewModel.listLiveData.removeObservers(this)
            getFooders()
        }

        //observe list state
        allFoodersViewModel.stateLiveData.observe(this, EventObserver(::handleAllFoodersState))
        // The first load uses whatever text the search box holds at this point.
        getFooders()

        val linearLayoutManager = LinearLayoutManager(recyclerViewFooders.context)
        recyclerViewFooders.layoutManager = linearLayoutManager
        recyclerViewFooders.adapter = allFoodersListAdapter

        //setup search listener
        editTextSearchFooders.hint = getString(R.string.search_fooders)
        editTextSearchFooders.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(searchText: Editable?) {
                // This runs after every edit, so each keystroke triggers a new query with the full
                // current text; an older query's list must no longer reach the adapter.
                allFoodersViewModel.listLiveData.removeObservers(this@AllFoodersActivity)
                getFooders()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun getFooders() {
        // Using the live text means refresh and typing both query for exactly what is shown in the
        // box.
        val searchTxt = editTextSearchFooders.text.toString()
        allFoodersViewModel.getAllFoodersLiveData(searchTxt)
            .observe(this) {
                allFoodersListAdapter.submitList(it)
            }
    }

    private fun handleAllFoodersState(listState: AllFoodersState) {
        // Init, Loaded and Failed all hide the loader; only Failed also passes its failure and
        // retry action to handleError.
        when (val state = listState.state) {
            is AsyncState.Init -> showLoadingList(false)
            is AsyncState.Loading -> showLoadingList(true)
            is AsyncState.Loaded -> {
                showLoadingList(false)
            }
            is AsyncState.Failed -> {
                showLoadingList(false)
                handleError(state.failed, state.action)
            }
        }
    }

    private fun showLoadingList(shouldShow: Boolean) {
        // Shimmer is suppressed while the swipe spinner is active, so only one indicator shows: a
        // Loading event during a swipe gives shouldShow true, isRefreshing true, so
        // showLoading(false).
        listLoaderHandler.showLoading(shouldShow && !swipeRefreshLayoutFooders.isRefreshing)
        //stop swipe to refresh
        if (!shouldShow && swipeRefreshLayoutFooders.isRefreshing) {
            swipeRefreshLayoutFooders.isRefreshing = false
        }
    }

}
