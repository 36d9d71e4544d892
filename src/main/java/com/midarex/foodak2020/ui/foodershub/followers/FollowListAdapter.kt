/*
 * Displays a paged list of profiles with an avatar, a name, and a follow or following button. Row
 * taps, follow taps and following taps are reported through three optional callbacks. Items flow
 * from the PagedList through onBindViewHolder into ViewHolder.bind, which picks the visible button
 * from each profile's following flag. A tapped button swaps locally before its callback runs.
 * DIFF_CALLBACK decides which rows change when a new list is submitted.
 */
package com.midarex.foodak2020.ui.foodershub.followers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import com.midarex.foodak2020.utils.glide.load

class FollowListAdapter(
    private val onRowClicked: ((FoodersProfile) -> Any)? = null,
    private val onFollowClicked: ((FoodersProfile) -> Any)? = null,
    private val onFollowingClicked: ((FoodersProfile) -> Any)? = null
) :
    PagedListAdapter<FoodersProfile, FollowListAdapter.ViewHolder>(DIFF_CALLBACK) {

    /**
     * Each holder captures all three callbacks when it is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_fooder_follow, parent, false),
        onRowClicked,onFollowClicked,onFollowingClicked
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class ViewHolder(
        view: View,
        onRowClicked: ((FoodersProfile) -> Any)?,
        onFollowClicked: ((FoodersProfile) -> Any)?,
        onFollowingClicked: ((FoodersProfile) -> Any)?
    ) :
        RecyclerView.ViewHolder(view) {

        /**
         * Listeners are attached once per holder and read the profile from the latest bind. Before
         * any non-null bind the lateinit check skips the callbacks, but the buttons still swap.
         */
        init {
            view.setOnClickListener {
                if (::profile.isInitialized) onRowClicked?.invoke(profile)
            }
            // The row switches to the following button immediately, without waiting on the
            // callback. After either click exactly one of the two buttons is visible.
            view.findViewById<MaterialButton>(R.id.buttonFollow).setOnClickListener {
                view.findViewById<MaterialButton>(R.id.buttonFollowing).visibility = View.VISIBLE
                view.findViewById<MaterialButton>(R.id.buttonFollow).visibility = View.GONE
                if (::profile.isInitialized) onFollowClicked?.invoke(profile)
            }
            // This mirrors the follow handler: the follow button comes back before the callback
            // runs.
            view.findViewById<MaterialButton>(R.id.buttonFollowing).setOnClickListener {
                view.findViewById<MaterialButton>(R.id.buttonFollowing).visibility = View.GONE
                view.findViewById<MaterialButton>(R.id.buttonFollow).visibility = View.VISIBLE
                if (::profile.isInitialized) onFollowingClicked?.invoke(profile)
            }
        }

        private lateinit var profile: FoodersProfile

        /**
         * A null item leaves the row unchanged, including its button state and stored profile from
         * the previous bind.
         */
        fun bind(item: FoodersProfile?) {
            item?.let {
                profile = item
                itemView.findViewById<ImageView>(R.id.imageViewUser).load(
                    true,
                    item.image ?: "",
                    50,
                    onFailed = {
                        itemView.findViewById<ImageView>(R.id.imageViewUser)
                            .setImageResource(R.drawable.ic_user_placeholder)
                    },
                    placeholder = R.drawable.ic_user_placeholder
                )
                itemView.findViewById<TextView>(R.id.textViewFoodersName).text = item.name
                // The pair is reset from item.following on every bind. A local swap from a click
                // is therefore undone when the row is rebound, unless the list's profile reflects
                // the change.
                itemView.findViewById<MaterialButton>(R.id.buttonFollowing).visibility = if (item.following) View.VISIBLE else View.GONE
                itemView.findViewById<MaterialButton>(R.id.buttonFollow).visibility = if (item.following) View.GONE else View.VISIBLE

            }
        }
    }

    companion object {

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<FoodersProfile>() {
            // Identity is the id, while content equality uses equals. A new list with a changed
            // following flag therefore counts as a content change and rebinds the row.
            override fun areItemsTheSame(
                oldItem: FoodersProfile,
                newItem: FoodersProfile
            ) = oldItem.id == newItem.id

            override fun areContentsTheSame(
                oldItem: FoodersProfile,
                newItem: FoodersProfile
            ) = oldItem == newItem

            // A non-null payload asks RecyclerView to rebind the existing holder in place rather
            // than animate a replacement.
            override fun getChangePayload(
                oldItem: FoodersProfile,
                newItem: FoodersProfile
            ): Any? = Any()

        }

    }

}
