/*
 * Shows the stories of one StoriesView as pages, one item per story, choosing per story between a
 * video view and an image view. The same touch listener is attached to every item view when its
 * holder is created, so touches on any page reach the host. A null StoriesView or a null story
 * list gives zero items.
 */
package com.midarex.foodak2020.ui.foodershub.stories

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.foodershub.stories.StoriesView
import com.midarex.foodak2020.utils.glide.load
import kotlinx.android.synthetic.main.item_story.view.*

class StoryViewPagerAdapter(
    private var storiesView: StoriesView?,
    val onTouchListener: View.OnTouchListener
) : RecyclerView.Adapter<StoryViewPagerAdapter.StoryViewHolder>() {

    // The touch listener is set once in init, so a recycled holder keeps it across binds.
    class StoryViewHolder(private val storyView: View, onTouchListener: View.OnTouchListener) : RecyclerView.ViewHolder(storyView) {


        init {
            storyView.setOnTouchListener(onTouchListener)
        }

        /**
         * For a video story only the two views' visibility changes; for an image story the URL is
         * loaded into story_image with the long placeholder shown while loading and on failure.
         */
        fun bind(storyUrl: String,isVideo:Boolean) {
            if(isVideo){
                storyView.story_video.visibility = View.VISIBLE
                storyView.story_image.visibility = View.GONE

            }else{
                storyView.story_video.visibility = View.GONE
                storyView.story_image.visibility = View.VISIBLE
                // Falls back to the placeholder image when loading fails
                storyView.story_image.load(true, storyUrl, null, onFailed = {
                    storyView.story_image.setImageResource(R.drawable.long_image_placeholder)
                }, placeholder = R.drawable.long_image_placeholder)


            }


        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoryViewHolder {

        val storyView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_story,parent,false)

        return StoryViewHolder(
            storyView,
            onTouchListener
        )
    }

    override fun getItemCount(): Int {
        // Zero items when either storiesView or its stories list is null.
        return storiesView?.stories?.size ?: 0
    }

    override fun onBindViewHolder(holder: StoryViewHolder, position: Int) {
        // The position is always below getItemCount, so get only runs on an index inside the list.
        val story = storiesView?.stories?.get(position)

        // A null video counts as empty, so a story with video null and image "a.jpg" binds
        // ("a.jpg", false); any non-empty video wins over the image.
        if((story?.storyDetails?.video ?: "").isEmpty()){
            holder.bind(story?.storyDetails?.image ?: "",false)

        }else{
            holder.bind(story?.storyDetails?.video ?: "",true)
        }
    }
}
