/*
 * Shows avatar drawables in a RecyclerView and reports taps. The adapter binds avatarList by
 * position. Each ViewHolder keeps the Avatars it was last bound to, so the click listener it sets
 * once in init passes the current item to onAvatarSelected.
 */
package com.midarex.foodak2020.ui.user.fooder.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.avatars.Avatars

class AvatarsListAdapter(val avatarList: ArrayList<Avatars>, private val onAvatarSelected: ((Avatars) -> Any)? = null
) : RecyclerView.Adapter<AvatarsListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_avatars, parent, false)
        return ViewHolder(v, onAvatarSelected)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemFooder = avatarList[position]
        holder.bindItems(itemFooder)
    }

    override fun getItemCount() = avatarList.size

    //holds the view of a single avatar item
    class ViewHolder(itemView: View, private val onAvatarSelected: ((Avatars) -> Any)?)
        : RecyclerView.ViewHolder(itemView) {

        /**
         * This is reassigned on each rebind, so a recycled holder reports its newest item. Reading
         * it before the first bind throws, so the listener depends on binding happening before the
         * view is shown.
         */
        private lateinit var avatars: Avatars
        fun bindItems(avatars: Avatars) {
            this.avatars = avatars
            val imageViewAvatar: ImageView =
                itemView.findViewById(R.id.imageViewAvatar)
            // avatarImage holds a drawable resource id, and the !! throws if it is null.
            imageViewAvatar.setImageResource(avatars.avatarImage!!)
        }

        init {
            itemView.setOnClickListener {
                onAvatarSelected?.invoke(avatars)
            }
        }
    }
}
