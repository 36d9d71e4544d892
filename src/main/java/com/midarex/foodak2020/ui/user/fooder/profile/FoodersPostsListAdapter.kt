/*
 * Shows a list of StoryDetails posts, each row with an image and a brand name, and reports taps
 * back through an optional callback. ListAdapter diffs each submitted list with DIFF_CALLBACK.
 * onCreateViewHolder hands every ViewHolder both the callback and this adapter, so a tap can pass
 * the tapped ImageView, its adapter position and the adapter's current list to the callback.
 */
package com.midarex.foodak2020.ui.user.fooder.profile

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.foodershub.stories.StoryDetails
import com.midarex.foodak2020.utils.glide.load

import kotlinx.android.synthetic.main.item_fooders_posts.view.*

class FoodersPostsListAdapter(private val onPostClicked: ((images: ImageView, position: Int, posts: List<StoryDetails>) -> Any)? = null) :
    ListAdapter<StoryDetails, FoodersPostsListAdapter.ViewHolder>(DIFF_CALLBACK) {

    class ViewHolder(view: View, private val onPostClicked: ((images: ImageView, position: Int, posts: List<StoryDetails>) -> Any)? = null,
                     private val adapter: FoodersPostsListAdapter) : RecyclerView.ViewHolder(view) {

        private lateinit var story: StoryDetails

        init {
            itemView.setOnClickListener { openStory() }
        }

        fun bind(item: StoryDetails) {
            story = item
            itemView.imageViewPost.load(true, item.image ?: "", 20, { },
                    placeholder = R.drawable.ic_placeholder_brand)
            itemView.textRestaurantName.text = item.brandName
        }

        private fun openStory() {
            // The position is read at click time rather than stored at bind time, so it follows
            // any later moves of the row.
            onPostClicked?.invoke(itemView.imageViewPost, absoluteAdapterPosition, adapter.currentList)
        }

    }

    companion object {

        private val DIFF_CALLBACK: DiffUtil.ItemCallback<StoryDetails> = object : DiffUtil.ItemCallback<StoryDetails>() {
            override fun areItemsTheSame(oldItem: StoryDetails, newItem: StoryDetails): Boolean {
                // Rows are matched by storyId, so a story that keeps its id but changes content is
                // animated as a change, not as a remove plus an insert.
                return oldItem.storyId == newItem.storyId
            }

            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: StoryDetails, newItem: StoryDetails): Boolean {
                // Content equality is left entirely to StoryDetails.equals.
                return oldItem == newItem
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolder = ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.item_fooders_posts, parent, false), onPostClicked, this)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(getItem(position))

}
