/*
 * Shows restaurant story users from a paged list in a RecyclerView and reports taps to an optional
 * callback. The diff callback matches rows by id and compares whole items to decide whether a row
 * is rebound. Each ViewHolder keeps the item it last bound. On a tap it copies the adapter's
 * current paged list, so the callback gets the full list plus the tapped position. Rows for items
 * that are not loaded yet arrive as null and are reset to a placeholder.
 */
package com.midarex.foodak2020.ui.brandmedia.stories

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.foodershub.stories.StoryUser
import com.midarex.foodak2020.utils.glide.load
import kotlinx.android.synthetic.main.item_restaurant_photo_with_story.view.*
import java.util.ArrayList

class RestaurantStoriesListAdapter(
    private val onStoryClicked: ((sharedImageView: ImageView, position: Int, storyUsers: ArrayList<StoryUser>) -> Any)? = null
) : PagedListAdapter<StoryUser, RestaurantStoriesListAdapter.ViewHolder>(DIFF_CALLBACK) {


    companion object {
        //Diff util
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<StoryUser>() {


            // Identity is the id alone, so an item whose other fields changed keeps its row and is
            // then checked by areContentsTheSame.
            override fun areItemsTheSame(oldItem: StoryUser, newItem: StoryUser): Boolean {
                return oldItem.id == newItem.id
            }


            // Relies on StoryUser equality; a false result makes the row rebind.
            override fun areContentsTheSame(oldItem: StoryUser, newItem: StoryUser): Boolean {
                return oldItem == newItem
            }

            // Returning a non-null payload lets the default item animator rebind the existing
            // holder in place instead of cross-fading a new one; the object itself carries no
            // data.
            override fun getChangePayload(oldItem: StoryUser, newItem: StoryUser): Any = Any()
        }

    }


    class ViewHolder(
        view: View,
        private val onStoryClicked: ((sharedImageView: ImageView, position: Int, storyUsers: ArrayList<StoryUser>) -> Any)?,
        private val adapter: RestaurantStoriesListAdapter
    ) : RecyclerView.ViewHolder(view) {

        /**
         * Null while the row shows a placeholder; set again on each bind.
         */
        private var storyUser: StoryUser? = null

        init {
            itemView.setOnClickListener {
                openStory()
            }
        }

        fun bind(item: StoryUser?) {
            // A null item is a placeholder that is not loaded yet. The row is cleared so it
            // does not show a previously bound user.
            if (item == null) {
                this.storyUser = null
                itemView.imageViewUser.setImageResource(R.drawable.ic_user_placeholder)
                itemView.imageViewStory.setImageDrawable(null)
                itemView.textViewName.text = ""
                return
            }
            this.storyUser = item
            itemView.imageViewUser.load(true, item.image ?: "", 64,
                onFailed = {
                    itemView.imageViewUser.setImageResource(R.drawable.ic_user_placeholder)
                },
                placeholder = R.drawable.ic_user_placeholder)

            itemView.imageViewStory.load(true, item.storyImage ?: "", 20,
                onSuccess = {

                })

            itemView.textViewName.text = item.name
        }


        private fun openStory() {

            // A fresh copy is built on each tap, so the callback can keep or change it without
            // touching the adapter's list; with no current list the copy is empty.
            val storyUserList = ArrayList<StoryUser>().apply {
                addAll(adapter.currentList?.snapshot() ?: ArrayList<StoryUser>())
            }

            // absoluteAdapterPosition indexes this copy directly because the snapshot keeps the
            // list's full size and order. With no callback the tap does nothing.
            onStoryClicked?.invoke(itemView.imageViewStory, absoluteAdapterPosition, storyUserList)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_restaurant_photo_with_story, parent, false)
        return ViewHolder(view, onStoryClicked, this)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * itemCount includes placeholders, so with placeholders enabled this is true only when the
     * list reports no items at all.
     */
    fun isEmpty():Boolean=itemCount==0

}
