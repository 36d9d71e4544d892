/*
 * Shows a searchable list of followers with follow and unfollow buttons on each row. setupViews
 * wires everything: it observes the view model's load state and follow state, loads the unfiltered
 * list, then re-queries with the search text whenever the field changes or the user pulls to
 * refresh. Follow and unfollow taps go to the view model, and its follow state triggers a fresh
 * query so the buttons update. Only one list LiveData is observed at a time, and one loading
 * indicator is shared between the shimmer and the swipe spinner.
 */
package com.midarex.foodak2020.ui.foodershub.followers

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.textfield.TextInputEditText
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.user.fooder.profile.FooderProfileActivity
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.liveevent.EventObserver
import com.midarex.foodak2020.utils.uihandler.ListLoaderHandler
import com.midarex.foodak2020.viewmodels.FollowersAndFollowingViewModel

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class FollowersActivity : BaseActivity(R.layout.activity_fooders_hub_list) {

    companion object {
        const val FOODERID = "fooderId"
    }

    private val eventLogger by inject<EventLogger>()

    private val followersAndFollowingViewModel: FollowersAndFollowingViewModel by viewModel()

    /**
     * The list LiveData currently feeding the adapter. It is null until getFollowers first runs,
     * and each new query replaces it so that results from the earlier query stop reaching the
     * adapter.
     */
    private var listSource: LiveData<*>? = null

    /**
     * The callbacks are given in the adapter's order: row tap, follow button, then the button on a
     * profile already followed, which unfollows.
     */
    private val followListAdapter = FollowListAdapter(
        ::onFoodersClick,
        ::onFollowClick,
        ::onFollowingClick
    )

    private fun onFollowClick(foodersProfile: FoodersProfile) {
        followersAndFollowingViewModel.follow(foodersProfile.id)
    }

    private fun onFollowingClick(foodersProfile: FoodersProfile) {
        followersAndFollowingViewModel.unFollow(foodersProfile.id)
    }

    private fun onFoodersClick(foodersProfile: FoodersProfile) {
        // The whole profile is passed under the "profile" extra, so FoodersProfile must be
        // Parcelable or Serializable for putExtra to accept it.
        val intent = Intent(this, FooderProfileActivity::class.java)
            .apply {
                putExtra("profile", foodersProfile)
            }
        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * This is lazy because the shimmer view can only be found once the layout has been inflated.
     * Building it as the activity is constructed would run findViewById too early.
     */
    private val listLoaderHandler by lazy {
        ListLoaderHandler(
            arrayListOf(
                this.findViewById<ShimmerFrameLayout>(R.id.shimmerLayoutFooder)
            )
        )
    }

    override fun setupViews() {
        eventLogger.logPageViewed(
            "subtemplate_viewed",
            EventLogger.EVENT_PAGED_VIEWED_PROPERTY_SUBTEMPLATE_VIEWED_VALUES[3]
        )

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setToolbar(toolbar, true)

        findViewById<TextView>(R.id.textViewToolbarTitle).setText(R.string.fooders_hub_followers_title)

        // The loading container is made visible up front. After that, showLoadingList decides
        // whether the shimmer inside it animates.
        findViewById<LinearLayout>(R.id.linearLayoutFoodersLoading).visibility = View.VISIBLE
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutFooders).apply {
            setColorSchemeColors(
                ContextCompat.getColor(
                    this@FollowersActivity,
                    R.color.colorAccent
                )
            )
            // A refresh re-runs the query with the current search text rather than the plain
            // followers list, so an active filter is kept.
            setOnRefreshListener {
                followersAndFollowingViewModel.listLiveData.removeObservers(this@FollowersActivity)
                getSearch()
            }
        }

        followersAndFollowingViewModel.stateLiveData.observe(this, EventObserver {
            handleFollowersState(it)
        })

        followersAndFollowingViewModel.followStateLiveData.observe(this, Observer {
            handleFollowState(it)
        })

        // The adapter already exists as a field, so results can be submitted before the
        // RecyclerView below is attached.
        getFollowers()

        findViewById<RecyclerView>(R.id.recyclerViewFooders).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = followListAdapter
        }

        findViewById<TextInputEditText>(R.id.editTextSearchFooders).apply {
            hint = getString(R.string.search_hint)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                // Every edit, including clearing the field, starts a new query with the full
                // current text.
                override fun afterTextChanged(p0: Editable?) {
                    getSearch()
                }
            })
        }

    }

    private fun getFollowers() {
        // The previous source is detached before the new one is stored and observed, so two
        // queries never write to the adapter together.
        listSource?.removeObservers(this)
        followersAndFollowingViewModel.getFollowersLiveData().also { listSource = it }.observe(this, Observer { result ->
            followListAdapter.submitList(result)
        })
    }

    /**
     * Reads the search text at call time, so callers such as refresh and follow-state updates
     * always use what the field shows now.
     */
    private fun getSearch() {
        val searchKey =
            findViewById<TextInputEditText>(R.id.editTextSearchFooders).text.toString()
        listSource?.removeObservers(this)
        followersAndFollowingViewModel.getFollowersLiveData(searchKey).also { listSource = it }.observe(this, Observer {
            followListAdapter.submitList(it)
        })
    }

    private fun handleFollowersState(listState: FollowersAndFollowingViewModel.FollowersState) {
        // Init, Loaded and Failed all hide the indicator, and only Loading shows it. Failed also
        // passes the error and its action to handleError.
        when (val state = listState.state) {
            AsyncState.Init -> {
                showLoadingList(false)
            }

            AsyncState.Loading -> {
                showLoadingList(true)
            }

            is AsyncState.Loaded -> showLoadingList(false)

            is AsyncState.Failed -> {
                showLoadingList(false)
                handleError(state.failed, state.action)
            }
        }
    }

    private fun handleFollowState(followState: FollowersAndFollowingViewModel.FollowingStatusState) {
        when (followState) {
            FollowersAndFollowingViewModel.FollowingStatusState.Loading -> {
                showLoadingList(false)
            }

            is FollowersAndFollowingViewModel.FollowingStatusState.Following,
            is FollowersAndFollowingViewModel.FollowingStatusState.NotFollowing -> {
                // After a follow or unfollow completes, the list is fetched again with the current
                // search key so each row's button reflects the new status.
                showLoadingList(true)
                getSearch()
            }

            is FollowersAndFollowingViewModel.FollowingStatusState.Failed -> {
                showLoadingList(false)
                handleError(followState.failed, followState.action)
            }
        }
    }

    private fun showLoadingList(shouldShow: Boolean) {
        // The shimmer shows only when loading is requested and the swipe spinner is not already
        // running. For example, a pull-to-refresh gives Loading with shouldShow true and
        // isRefreshing true, so the shimmer stays hidden.
        listLoaderHandler.showLoading(shouldShow && !findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutFooders).isRefreshing)
        // When loading ends during a pull-to-refresh, the spinner is stopped here. Nothing else in
        // this class clears isRefreshing.
        if (!shouldShow && findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutFooders).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutFooders).isRefreshing = false
        }
    }
}
