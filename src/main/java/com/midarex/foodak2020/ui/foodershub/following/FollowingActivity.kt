/*
 * Shows the profiles the user follows, with search, pull-to-refresh and follow or unfollow buttons
 * on each row. setupViews wires the views, observes two state streams from the view model and
 * loads the first list. The rows come from a separate LiveData kept in listSource, which
 * getFollowings and getSearch replace. A follow or unfollow result re-runs the search with the
 * current text. Both state handlers drive the loading indicator through showLoadingList, which
 * keeps the shimmer placeholder and the swipe-refresh spinner from showing together.
 */
package com.midarex.foodak2020.ui.foodershub.following

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.textfield.TextInputEditText
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.foodershub.followers.FollowListAdapter
import com.midarex.foodak2020.ui.user.fooder.profile.FooderProfileActivity
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.liveevent.EventObserver
import com.midarex.foodak2020.utils.uihandler.ListLoaderHandler
import com.midarex.foodak2020.viewmodels.FollowersAndFollowingViewModel
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FollowingActivity :
    BaseActivity(R.layout.activity_fooders_hub_list) {

    companion object {
        const val FOODERID = "fooderId"
    }

    /**
     * Resolved lazily from the root Koin scope, so the lookup happens on first use in setupViews.
     */
    private val eventLogger: EventLogger by lazy {
        getKoin().rootScope.get()
    }

    //view models
    private val followersAndFollowingViewModel: FollowersAndFollowingViewModel by lazy {
        getViewModel<FollowersAndFollowingViewModel>()
    }

    /**
     * Built when the activity is constructed. The three callbacks handle, in order, a row tap, the
     * follow button and the following button.
     */
    private val followListAdapter = FollowListAdapter(
        this::onFoodersClick,
        this::onFollowClick,
        this::onFollowingClick
    )

    private fun onFollowClick(allFooders: FoodersProfile) {
        followersAndFollowingViewModel.follow(allFooders.id)
    }

    /**
     * Tapping the following button on a row unfollows that profile.
     */
    private fun onFollowingClick(profile: FoodersProfile) {
        followersAndFollowingViewModel.unFollow(profile.id)
    }

    private fun onFoodersClick(profile: FoodersProfile) {
        startActivity(Intent(this, FooderProfileActivity::class.java).apply {
            // The whole profile object goes under the key "profile", so FoodersProfile must be a
            // type putExtra accepts, Parcelable or Serializable.
            putExtra("profile", profile)
        })
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Lazy, so findViewById runs on the first showLoadingList call, after the layout has been
     * inflated.
     */
    private val listLoaderHandler: ListLoaderHandler by lazy {
        ListLoaderHandler(arrayListOf<ShimmerFrameLayout>().apply {
            add(findViewById(R.id.shimmerLayoutFooder))
        })
    }

    override fun setupViews() {
        eventLogger.logPageViewed(
            "subtemplate_viewed",
            EventLogger.EVENT_PAGED_VIEWED_PROPERTY_SUBTEMPLATE_VIEWED_VALUES[4]
        )
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setToolbar(toolbar, true)

        findViewById<TextView>(R.id.textViewToolbarTitle).text =
            getString(R.string.fooders_hub_all_following_title)
        findViewById<LinearLayout>(R.id.linearLayoutFoodersLoading).visibility =
            View.VISIBLE

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutFooders)
            .setColorSchemeColors(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                )
            )
        // A pull reloads the unfiltered list. It ignores any text in the search box.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutFooders)
            .setOnRefreshListener {
                followersAndFollowingViewModel.listLiveData.removeObservers(this@FollowingActivity)
                getFollowings()
            }

        followersAndFollowingViewModel.followingStateLiveData
            .observe(
                this,
                EventObserver { listState ->
                    handleFollowingsState(listState)
                }
            )

        // The view model delivers each follow state once, so after the activity is recreated the
        // last one does not trigger another reload.
        followersAndFollowingViewModel.followStateLiveData.observe(this, {
            handleFollowState(it)
        })

        // The adapter is attached a few lines below. Results delivered before then are still
        // submitted to the same adapter instance.
        getFollowings()

        with(findViewById<RecyclerView>(R.id.recyclerViewFooders)) {
            layoutManager = LinearLayoutManager(context)
            adapter = followListAdapter
        }

        findViewById<TextInputEditText>(R.id.editTextSearchFooders).hint =
            getString(R.string.search_hint)

        findViewById<TextInputEditText>(R.id.editTextSearchFooders).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {


            }

            // Runs after every edit, including one that clears the box. A cleared box queries with
            // an empty string, not through the argument-free getFollowings.
            override fun afterTextChanged(p0: Editable?) {
                getSearch()
            }
        });

    }

    /**
     * The LiveData currently feeding the adapter. It is null until the first getFollowings call
     * and is swapped on every reload or search.
     */
    private var listSource: LiveData<*>? = null

    private fun getFollowings() {
        // Drops the observer of the previous list before observing the new one.
        listSource?.removeObservers(this)
        // The overload with no argument requests the full list. getSearch passes the query text
        // instead.
        listSource = followersAndFollowingViewModel.getFollowingLiveData().also {
            it.observe(this) { list ->
                followListAdapter.submitList(list)
            }
        }
    }

    private fun getSearch() {
        val text =
            findViewById<TextInputEditText>(R.id.editTextSearchFooders).text.toString()
        // Each keystroke drops the observer of the previous query before observing the new one.
        listSource?.removeObservers(this)
        listSource = followersAndFollowingViewModel.getFollowingLiveData(text).also {
            it.observe(this) { list ->
                followListAdapter.submitList(list)
            }
        }
    }

    /**
     * The Loaded branch only hides the indicator, because the rows arrive separately through
     * listSource.
     */
    private fun handleFollowingsState(listState: FollowersAndFollowingViewModel.FollowingsState) {
        when (val state = listState.state) {
            AsyncState.Init -> {
                showLoadingList(false)
            }
            AsyncState.Loading -> {
                showLoadingList(true)
            }
            is AsyncState.Loaded -> {
                showLoadingList(false)
            }
            is AsyncState.Failed -> {
                showLoadingList(false)
                handleError(state.failed, state.action)
            }
        }
    }

    /**
     * A finished follow or unfollow re-queries with the current search text, so the row's button
     * state refreshes without clearing the filter.
     */
    private fun handleFollowState(followState: FollowersAndFollowingViewModel.FollowingStatusState) {
        when (followState) {
            FollowersAndFollowingViewModel.FollowingStatusState.Loading -> {
                showLoadingList(false)
            }
            is FollowersAndFollowingViewModel.FollowingStatusState.Following -> {
                showLoadingList(true)
                getSearch()
            }
            is FollowersAndFollowingViewModel.FollowingStatusState.NotFollowing -> {
                showLoadingList(true)
                getSearch()
            }
            is FollowersAndFollowingViewModel.FollowingStatusState.Failed -> {
                showLoadingList(false)
                handleError(followState.failed, followState.action)
            }
        }
    }

    /**
     * The shimmer shows only when a load is requested and no pull-to-refresh is active. For
     * example, Loading during a pull leaves the shimmer hidden, and the later Loaded (false) stops
     * the spinner.
     */
    private fun showLoadingList(shouldShow: Boolean) {
        listLoaderHandler.showLoading(
            shouldShow && !findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutFooders).isRefreshing
        )
        if (!shouldShow && findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutFooders).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayoutFooders).isRefreshing =
                false
        }
    }
}
