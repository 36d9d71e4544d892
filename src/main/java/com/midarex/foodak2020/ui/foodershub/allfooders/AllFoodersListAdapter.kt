/*
 * Displays a paged list of profiles, each row showing an avatar and a name, and reports row taps
 * through an optional callback. The PagedListAdapter passes items from the current PagedList into
 * ViewHolder.bind. DIFF_CALLBACK decides which rows changed when a new list is submitted.
 */
package com.midarex.foodak2020.ui.foodershub.allfooders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.foodershub.foodersprofile.FoodersProfile
import com.midarex.foodak2020.utils.glide.load

class AllFoodersListAdapter(
  private val onRowClicked: ((FoodersProfile) -> Any)? = null
) :
  PagedListAdapter<FoodersProfile, AllFoodersListAdapter.ViewHolder>(DIFF_CALLBACK) {

  /**
   * Each holder captures the click callback when it is created, so changing the callback means
   * building a new adapter.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_fooder, parent, false),
    onRowClicked
  )

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    holder.bind(getItem(position))
  }

  class ViewHolder(
    view: View,
    onRowClicked: ((FoodersProfile) -> Any)?
  ) :
    RecyclerView.ViewHolder(view) {

    /**
     * The listener is attached once per holder and reads the profile stored by the latest bind.
     * Before the first non-null bind the lateinit field is unset, so a tap does nothing.
     */
    init {
      view.setOnClickListener {
        if (::profile.isInitialized) onRowClicked?.invoke(profile)
      }
    }

    private lateinit var profile: FoodersProfile

    /**
     * A null item, which the paged list can supply for positions not yet loaded, leaves the row as
     * it was, including any profile from an earlier bind.
     */
    fun bind(item : FoodersProfile?){
      item?.let {
        profile = item
        // If the image fails to load, the avatar falls back to the same placeholder drawable.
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
      }
    }
  }

  companion object {

    private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<FoodersProfile>() {
      // Rows are matched by id, so a profile whose other fields change keeps its row.
      override fun areItemsTheSame(
        oldItem: FoodersProfile,
        newItem: FoodersProfile
      ) = oldItem.id == newItem.id

      override fun areContentsTheSame(
        oldItem: FoodersProfile,
        newItem: FoodersProfile
      ) = oldItem == newItem

      // A non-null payload makes RecyclerView rebind the existing holder for a changed row instead
      // of running a change animation.
      override fun getChangePayload(
        oldItem: FoodersProfile,
        newItem: FoodersProfile
      ): Any? = Any()

    }

  }

}
