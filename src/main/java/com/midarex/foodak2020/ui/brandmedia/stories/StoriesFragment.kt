/*
 * Shows a three-column grid of a restaurant's story users and opens the story viewer when one is
 * tapped. The brand, branch, premium and retail values come from the arguments set by newInstance
 * and are read lazily, so they can only be read once those arguments exist. setupViews first
 * requests the paged listing and feeds each new PagedList to the adapter. It then observes the
 * state stream and attaches the adapter to the grid. A tap passes the tapped image, position and
 * list copy back here, which logs the view and launches the viewer.
 */
package com.midarex.foodak2020.ui.brandmedia.stories

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.ui.stories.ShowStoriesFragment
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import com.midarex.foodak2020.utils.liveevent.EventObserver
import com.midarex.foodak2020.utils.stories.StoriesViewer
import com.midarex.foodak2020.utils.views.ItemDecorationCustomMargins
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_restaurant_stories.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class StoriesFragment : BaseFragment(R.layout.fragment_restaurant_stories) {

    companion object {
        /**
         * The bundle keys written here must match the ones read by the lazy properties below.
         */
        fun newInstance(brandId: Long, branchId: Long, isPremium: Boolean, isRetail: Boolean): StoriesFragment {
            val args = Bundle()
            args.putLong("brand_id", brandId)
            args.putLong("branch_id", branchId)
            args.putBoolean("is_premium", isPremium)
            args.putBoolean("is_retail", isRetail)

            val fragment = StoriesFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val eventLogger by inject<EventLogger>()
    private val brandId: Long by lazy { requireArguments().getLong("brand_id") }
    private val branchId: Long by lazy { requireArguments().getLong("branch_id") }
    private val isRetail: Boolean by lazy { requireArguments().getBoolean("is_retail") }
    private val isPremium: Boolean by lazy { requireArguments().getBoolean("is_premium") }

    private val storiesViewModel: RestaurantStoriesViewModel by viewModel()
    /**
     * Built together with the fragment, so the same adapter instance serves every listing
     * submitted in getStories.
     */
    private val storiesAdapter = RestaurantStoriesListAdapter(::onStoryClicked)


    private fun onStoryClicked(sharedImageView: ImageView, position: Int, storyGroups: ArrayList<StoryUser>) {

        eventLogger.logViewStory("story_view_source",
                EventLogger.EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_SOURCE_VALUES[4])

        // The viewer is hosted in the child fragment manager. It starts at the tapped group and
        // animates from the tapped story image.
        StoriesViewer.Builder(requireContext(), childFragmentManager, storyGroups, ShowStoriesFragment::class.java)
                .withGroupStartPosition(position)
                .withTransitionFrom(sharedImageView)
                .show()
    }


    override fun setupViews(rootView: View) {




        eventLogger.logRestaurantPossibleActions(EventLogger.EVENT_RESTAURANT_POSSIBLE_ACTIONS_VALUES[3])

        getStories()

        storiesViewModel.storiesStateLiveData.observe(this, EventObserver {
            handleStoriesState(it)
        })


        recyclerViewStoriesImagesList.apply {
            layoutManager = GridLayoutManager(requireContext(), 3)
            addItemDecoration(ItemDecorationCustomMargins(1, 1, 1, 1))
            adapter = storiesAdapter
        }
    }



    private fun getStories() {
        // Detaches this fragment from a listing made by an earlier call, since the ViewModel can
        // outlive the view and each call replaces listLiveData with a new LiveData.
        storiesViewModel.listLiveData?.removeObservers(this)
        storiesViewModel.getRestaurantStoryListing(brandId, branchId, isRetail,isPremium).observe(this, Observer {
            storiesAdapter.submitList(it)
        })
    }


    private fun handleStoriesState(storiesState: StoriesState) {
        when (storiesState.state){
            AsyncState.Init->{

            }
            AsyncState.Loading->{

            }
            is AsyncState.Failed -> {

            }
            is AsyncState.Loaded<*> -> {


            }
        }

    }
}
