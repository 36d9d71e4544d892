/*
 * Pages story users into rows that show a shimmer placeholder until an item is loaded, then the
 * user's avatar, name and a story thumbnail. The thumbnail is dimmed once every story is viewed.
 * Clicking a row passes the thumbnail view, the row's index among loaded items, a copy of all
 * loaded items and the source string to the optional callback. Diffing matches items by id and
 * treats an item flagged as changed as different, clearing that flag as it compares.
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
import com.midarex.foodak2020.utils.glide.load
import kotlinx.android.synthetic.main.item_fooder_with_story.view.*

class StoriesWithProfileListAdapter(
    private val onStoryClicked: ((imageView: ImageView, position: Int, stories: ArrayList<StoryUser>, source: String) -> Any)? = null,
    private val source: String
) : PagingDataAdapter<StoryUser, StoriesWithProfileListAdapter.ViewHolder>(
    DIFF_CALLBACK
) {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem yields null for a position that has not loaded yet, and bind then shows the
        // shimmer instead of content.
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_fooder_with_story,
            parent,
            false
        )
        // The holder keeps the adapter so that a click can read the adapter's current snapshot
        // rather than data captured at bind time.
        return ViewHolder(
            view,
            onStoryClicked,
            this,
            source
        )
    }

    /**
     * Returns true if list is empty
     */
    fun isEmpty() = itemCount == 0


    class ViewHolder(
        view: View,
        private val onStoryClicked: ((imageView: ImageView, position: Int, stories: ArrayList<StoryUser>, source: String) -> Any)?,
        private val adapter: StoriesWithProfileListAdapter,
        private val source: String
    ) : RecyclerView.ViewHolder(view) {
        private var storyUser: StoryUser? = null

        init {
            // The listener is set once per holder and works out its position only when clicked, so
            // it stays correct after the holder is recycled.
            itemView.setOnClickListener {
                openStory()
            }
        }

        fun bind(item: StoryUser?) {
            if (item != null) {
                itemView.shimmerLayout.visibility = View.GONE
                itemView.constraintLayoutMain.visibility = View.VISIBLE
                this.storyUser = item
                itemView.imageViewUser.load(
                    true,
                    item.image ?: "",
                    64,
                    null,
                    {
                        // A failed avatar load falls back to the same placeholder drawable that is
                        // passed as the last argument.
                        itemView.imageViewUser.setImageResource(R.drawable.ic_user_placeholder)
                    },
                    R.drawable.ic_user_placeholder
                )

                itemView.textViewName.text = item.name

                // Show the first unseen story, otherwise the first story, otherwise the user's story image
                itemView.imageViewStory.load(
                    true,
                    (item.stories.find {
                        // A null storyDetails counts as unseen; with viewed flags [true, false,
                        // null] the search stops at the second story.
                        it.storyDetails?.viewed != true
                    } ?: item.stories.firstOrNull())?.storyImage ?: item.storyImage
                    ?: "", 20
                )
                // all returns true for an empty list, so a user with no stories is dimmed too; one
                // story whose details are null keeps full opacity.
                itemView.imageViewStory.alpha = if (item.stories.all {
                        it.storyDetails?.viewed == true
                    }) 0.2f else 1.0f

            } else {
                itemView.shimmerLayout.visibility = View.VISIBLE
                itemView.constraintLayoutMain.visibility = View.GONE
            }
        }

        private fun openStory() {

            val stories = arrayListOf<StoryUser>()
            val snapshot = adapter.snapshot()
            // Placeholder rows before the loaded items are not part of snapshot.items, so the
            // adapter position is shifted to index the loaded items.
            val position = absoluteAdapterPosition - snapshot.placeholdersBefore
            // This skips the callback when the holder has no position (-1) or points outside the
            // loaded items; for example, absolute position 5 with 3 placeholders before gives
            // index 2.
            if (position !in snapshot.items.indices) return
            // The loaded items are copied into a new ArrayList because the callback takes an
            // ArrayList, not the snapshot's list.
            stories.addAll(snapshot.items)
            onStoryClicked?.invoke(
                itemView.imageViewStory,
                position,
                stories,
                source
            )
        }
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<StoryUser>() {
            override fun areItemsTheSame(oldItem: StoryUser, newItem: StoryUser): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: StoryUser, newItem: StoryUser): Boolean {
                // The result is taken before the flags are cleared, so a flagged item still
                // rebinds once; a later diff of the same objects then compares by equality only.
                val res = (oldItem == newItem) && !oldItem.changed && !newItem.changed
                oldItem.changed = false
                newItem.changed = false
                return res
            }
        }
    }
}
