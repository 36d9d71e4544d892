/*
 * Shows a paged list of story users in a RecyclerView, optionally preceded by a header row for the
 * current user's own stories. When the header is shown, every position shifts by one: getItemCount
 * adds the row, getItemViewType marks position 0, and getPosition maps adapter positions back to
 * paging indices. setMyStoriesState stores the header's data. The header holder reads that state
 * when binding, and the item holder reads it again at click time. Tapping a story row builds a
 * list with the user's own entry first, when loaded, followed by the loaded snapshot, and hands
 * the tapped index to the callback.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.models.user.User
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.glide.load
import kotlinx.android.synthetic.main.item_fooder_stories.view.*
import kotlinx.android.synthetic.main.layout_fooders_hub_user.view.progressBar

/**
 * When a callback is null, taps on that kind of row do nothing; source is passed unchanged to
 * onStoryClicked.
 */
class StoriesListAdapter(
    private val onStoryClicked: ((ImageView, position: Int, stories: ArrayList<StoryUser>, source: String) -> Any)? = null,
    private val onMyStoriesClicked: ((ImageView, position: Int, storyUser: StoryUser?) -> Any)? = null,
    private val showUser: Boolean = true,
    private val source: String
) : PagingDataAdapter<StoryUser, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    /**
     * Stays null until setMyStoriesState is called; the header then binds through its last branch,
     * hiding the progress bar and showing the plain avatar.
     */
    private var myStoriesState: MyStoriesState? = null

    init {
        // The paging differ reports rows without the header, so with it every row is bound again.
        if (showUser) addOnPagesUpdatedListener { notifyDataSetChanged() }
    }

    /**
     * Only row 0 is refreshed because the header is the only row that draws this state; item rows
     * read it only when clicked.
     */
    fun setMyStoriesState(state: MyStoriesState?) {
        myStoriesState = state
        this@StoriesListAdapter.notifyItemChanged(0)
    }

    override fun getItemCount(): Int {
        // For example, 10 paging rows with the header shown give 11 adapter rows.
        return super.getItemCount() + if (showUser) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // VIEW_TYPE_PROFILE is 900, so it cannot collide with the base view type 0 that super
        // returns for every paging row.
        return if (showUser && position == 0) VIEW_TYPE_PROFILE else super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both holders get the adapter so they can read its snapshot and state when clicked.
        return if (viewType == VIEW_TYPE_PROFILE) ProfileViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_fooders_hub_user, parent, false),
            onMyStoriesClicked, this
        )
        else ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_fooder_stories, parent, false),
            onStoryClicked, this, source
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem may return null for placeholder rows, which the item holder shows as shimmer;
        // reading items through getItem also lets paging load further pages.
        when (holder) {
            is ViewHolder -> holder.bind(getItem(getPosition(position)))
            is ProfileViewHolder -> holder.bind(myStoriesState)
        }

    }

    /**
     * With the header shown, adapter position 1 maps to paging index 0.
     */
    private fun getPosition(position: Int): Int {
        return if (showUser) position - 1
        else position
    }

    class ProfileViewHolder(
        view: View,
        private val onMyStoriesClicked: ((ImageView, Int, StoryUser?) -> Any)?,
        private val adapter: StoriesListAdapter
    ) : RecyclerView.ViewHolder(view) {

        /**
         * Holds the user's own story entry only while the state is Loaded with a result; it is
         * reset on each bind so a click never passes a value from an earlier state.
         */
        private var storyUser: StoryUser? = null

        init {
            itemView.setOnClickListener { openStory() }
        }

        fun bind(myStoriesState: MyStoriesState?) {

            val user = myStoriesState?.user
            val state = myStoriesState?.state
            storyUser = null

            // Init and Loading both show the spinner over the plain avatar.
            if (state == AsyncState.Init || state == AsyncState.Loading) {

                itemView.progressBar.visibility = View.VISIBLE
                loadAddPostView(user)

            } else if (state is AsyncState.Loaded) {

                itemView.progressBar.visibility = View.GONE

                // A Loaded state with a null result means there are no own stories, so the avatar
                // is shown without a story ring.
                if (state.result == null) {
                    loadAddPostView(user)
                } else {

                    storyUser = state.result

                    itemView.imageViewUser.setBackgroundResource(R.drawable.bg_story_border)
                    itemView.imageViewUser.load(
                        centerCrop = true,
                        imageUrl = storyUser!!.image ?: "",
                        roundedCorners = 64,
                        placeholder = R.drawable.ic_user_placeholder
                    )

                    itemView.imageViewStory.load(
                        centerCrop = true,
                        imageUrl = storyUser!!.storyImage ?: "",
                        roundedCorners = 20
                    )

                }

            } else {

                itemView.progressBar.visibility = View.GONE
                loadAddPostView(user)

            }

        }

        /**
         * The background is cleared so no story ring remains from an earlier bind; an empty URL or
         * a failed load falls back to the placeholder.
         */
        private fun loadAddPostView(user: User?) {

            itemView.imageViewUser.load(
                centerCrop = true,
                imageUrl = user?.image ?: "",
                roundedCorners = 64,
                onFailed = { itemView.imageViewUser.setImageResource(R.drawable.ic_user_placeholder) },
                placeholder = R.drawable.ic_user_placeholder
            )
            itemView.imageViewUser.background = null

        }

        private fun openStory() {
            val stories = arrayListOf<StoryUser>().apply {
                addAll(adapter.snapshot().items)
            }
            // storyUser is null unless own stories were loaded at the last bind.
            onMyStoriesClicked?.invoke(itemView.imageViewStory, absoluteAdapterPosition, storyUser)
        }

    }

    class ViewHolder(
        view: View,
        private val onStoryClicked: ((ImageView, position: Int, stories: ArrayList<StoryUser>, source: String) -> Any)?,
        private val adapter: StoriesListAdapter,
        private val source: String
    ) : RecyclerView.ViewHolder(view) {

        private var storyUser: StoryUser? = null

        init {
            itemView.setOnClickListener { openStory() }
        }

        fun bind(item: StoryUser?) {

            // A null item is an unloaded placeholder, shown as shimmer with the name hidden.
            item?.let {

                storyUser = it

                itemView.shimmerLayout.visibility = View.GONE
                itemView.textViewName.visibility = View.VISIBLE

                itemView.imageViewUser.load(
                    centerCrop = true,
                    imageUrl = it.image ?: "",
                    roundedCorners = 64,
                    placeholder = R.drawable.ic_user_placeholder
                )

                itemView.textViewName.text = it.name

                // The preview uses the first story not marked viewed (a null viewed flag counts as
                // unviewed), else the first story, else the user's own storyImage.
                val loadingStory =
                    storyUser?.stories?.find { story -> story.storyDetails?.viewed != true }
                        ?: storyUser?.stories?.firstOrNull()

                itemView.imageViewStory.load(
                    centerCrop = true,
                    imageUrl = loadingStory?.storyImage ?: it.storyImage ?: "",
                    roundedCorners = 20
                )

                // The viewed ring appears only if every story has viewed == true; an empty list
                // also passes all and gets the viewed ring.
                if (it.stories.all { story -> story.storyDetails?.viewed == true })
                    itemView.imageViewUser.setBackgroundResource(R.drawable.bg_story_border_viewed)
                else
                    itemView.imageViewUser.setBackgroundResource(R.drawable.bg_story_border)

            } ?: kotlin.run {
                itemView.shimmerLayout.visibility = View.VISIBLE
                itemView.textViewName.visibility = View.GONE
            }

        }

        private fun openStory() {

            val stories = arrayListOf<StoryUser>()
            val myStoriesState = adapter.myStoriesState
            val myState = myStoriesState?.state
            val snapshot = adapter.snapshot()
            // The paging index of this row. With the header shown, adapter position 3 maps to item
            // 2. Placeholder rows before the loaded items are not part of snapshot.items.
            var position = adapter.getPosition(absoluteAdapterPosition) - snapshot.placeholdersBefore
            // Taps on placeholder rows, or on rows outside the loaded range, are ignored.
            if (position !in snapshot.items.indices) return
            // When the user's own stories are loaded they are put first, so the header offset is kept
            if (myState is AsyncState.Loaded && myState.result != null) {
                stories.add(myState.result!!)
                // For example, with the header at row 0 and the first item tapped at row 1,
                // position stays 1, which is that item's index after the own entry at index 0.
                position = absoluteAdapterPosition - snapshot.placeholdersBefore
            }
            stories.addAll(snapshot.items)

            // The callback receives the tapped preview image, the index into stories and the
            // adapter's source string.
            onStoryClicked
                ?.invoke(itemView.imageViewStory, position, stories, source)

        }

    }

    companion object {
        const val VIEW_TYPE_PROFILE = 900

        private val DIFF_CALLBACK: DiffUtil.ItemCallback<StoryUser> =
            object : DiffUtil.ItemCallback<StoryUser>() {
                // Rows are matched by id, so a story user whose fields change keeps its row.
                override fun areItemsTheSame(
                    oldItem: StoryUser,
                    newItem: StoryUser
                ): Boolean {
                    return oldItem.id == newItem.id
                }

                override fun areContentsTheSame(
                    oldItem: StoryUser,
                    newItem: StoryUser
                ): Boolean {
                    // A set changed flag forces one content mismatch, and so one rebind, even for
                    // equal items; clearing both flags afterwards means the next diff compares by
                    // equality alone.
                    val result = oldItem == newItem && !oldItem.changed && !newItem.changed
                    oldItem.changed = false
                    newItem.changed = false
                    return result
                }
            }
    }

}
