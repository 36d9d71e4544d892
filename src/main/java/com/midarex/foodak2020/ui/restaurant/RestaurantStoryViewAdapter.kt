/*
 * Shows each string in customerImages as a customer image row built from one layout, loading it
 * through the project's Glide load helper with a placeholder drawable. Callers replace the whole
 * list through updateList, which rebinds every row, and adapter positions map one-to-one onto list
 * indices. The setters store click listeners, and HeaderViewHolder calls the header listener when
 * its view is clicked.
 */
package com.midarex.foodak2020.ui.restaurant

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.midarex.foodak2020.R
import com.midarex.foodak2020.utils.glide.load
import java.util.Random

class RestaurantStoryViewAdapter(
    private val mContext: Context,
    private var customerImages:  List<String>
):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
        private const val TYPE_FOOTER = 2
    }


    private var mItemClickListener: OnItemClickListener? = null
    private var mHeaderClickListener: OnHeaderClickListener? = null


    /**
     * Only the reference is stored, not a copy, so later changes to the caller's list appear at
     * the next bind; notifyDataSetChanged rebinds every row because no diff is computed.
     */
    fun updateList(customerImages: List<String>) {
        this.customerImages = customerImages
        notifyDataSetChanged()
    }

    /**
     * viewType is ignored: every row, at any position, is inflated from item_restaurant_stories
     * and wrapped in ViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_restaurant_stories,
            parent,
            false)
        return ViewHolder(itemView)




    }

    /**
     * position indexes straight into customerImages through getItem, so it must be below
     * getItemCount.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        val ran = Random()
        val rr = ran.nextInt(255) //red
        val rg = ran.nextInt(255) //green
        val rb = ran.nextInt(255) //blue
        val ro = ran.nextInt(10)  //opacity

        // Falls back to the placeholder image when loading fails
        holder.itemView.findViewById<ImageView>(R.id.imageViewCustomer)
            .load(true, item, 64, null, {
                holder.itemView.findViewById<ImageView>(R.id.imageViewCustomer)
                    .setImageResource(R.drawable.ic_user_placeholder)
            }, R.drawable.ic_user_placeholder, null)
    }

    /**
     * The count is just the list size, with no extra slot for a header or footer, so an empty list
     * shows no rows.
     */
    override fun getItemCount(): Int {
        return customerImages.size
    }

    private fun isPositionHeader(position: Int): Boolean {
        return position == 0
    }

    private fun isPositionFooter(position: Int): Boolean {
        return position == customerImages.size
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list; RecyclerView only asks for
     * positions below getItemCount.
     */
    private fun getItem(position: Int): String {
        return customerImages[position]
    }

    /**
     * Passing null clears the stored item listener.
     */
    fun SetOnItemClickListener(mItemClickListener: OnItemClickListener?) {
        this.mItemClickListener = mItemClickListener
    }

    fun SetOnHeaderClickListener(headerClickListener: OnHeaderClickListener) {
        this.mHeaderClickListener = headerClickListener
    }


    interface OnHeaderClickListener {
        fun onHeaderClick(view: View?, headerTitle:String)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, model: String?)
    }

    /**
     * imgUser is looked up once, when the holder is created.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgUser: ImageView = itemView.findViewById(R.id.imageViewCustomer)
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtHeader: TextView? = null
        init {
            // The click passes an empty header title; SetOnHeaderClickListener must be called
            // before a header is clicked, because the listener is dereferenced with !!.
            itemView.setOnClickListener { mHeaderClickListener!!.onHeaderClick(itemView, "") }
        }
    }

}
