/*
 * Puts a stories row into an Epoxy grid by giving its StoriesWithProfileListAdapter to the
 * RecyclerView that item_stories_row inflates. The row covers span columns, and bind passes the
 * adapter on to the holder each time.
 */
package com.midarex.foodak2020.ui.premium.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.midarex.foodak2020.R
import com.midarex.foodak2020.ui.foodershub.stories.StoriesWithProfileListAdapter

@EpoxyModelClass(layout = R.layout.item_stories_row)
abstract class StoryModel : EpoxyModelWithHolder<StoryModel.ViewHolder>() {

    @EpoxyAttribute
    var span: Int = 1

    @EpoxyAttribute
    lateinit var adapter: StoriesWithProfileListAdapter

    /**
     * Returns span whatever totalSpanCount is, so the default of 1 takes a single column.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int) = span

    /** A view type of this class's own (Epoxy makes one for 0): other kinds of holder share the layout. */
    override fun getViewType() = 0

    override fun bind(holder: ViewHolder) {
        super.bind(holder)
        holder.setUpView(adapter)
    }

    inner class ViewHolder : EpoxyHolder() {
        private lateinit var view: View
        override fun bindView(itemView: View) {
            view = itemView
        }

        /**
         * The root view of item_stories_row must be a RecyclerView, or the cast throws. Setting
         * the adapter on every bind replaces any adapter a recycled row still held.
         */
        fun setUpView(adapter: StoriesWithProfileListAdapter) {
            (view as RecyclerView).adapter = adapter
        }
    }
}
