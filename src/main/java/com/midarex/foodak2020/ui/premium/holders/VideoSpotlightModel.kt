/*
 * Shows a video spotlight card in an Epoxy list, with a cover image, an embedded SmallVideoJzvdStd
 * player and a button that opens the related restaurant. Epoxy runs bindView once per created
 * view, which sizes the card and wires the button. Each bind passes item and position to
 * setUpView, which loads the cover, sets up the player and hands the parent view to
 * setVideoRecyclerView. When the player UI is toggled or started, the card writes its position to
 * the shared AutoPlayUtils.positionInList.
 */
package com.midarex.foodak2020.ui.premium.holders

import android.app.Activity
import android.view.View
import android.widget.ImageView
import cn.jzvd.Jzvd
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.landingpage.VideoSpotlight
import com.midarex.foodak2020.ui.landingpage.video.SmallVideoJzvdStd
import com.midarex.foodak2020.ui.landingpage.video.utils.AutoPlayUtils
import com.midarex.foodak2020.utils.extensions.getScreenWidth
import com.midarex.foodak2020.utils.glide.load

@EpoxyModelClass(layout = R.layout.item_video_spotlight)
abstract class VideoSpotlightModel: EpoxyModelWithHolder<VideoSpotlightModel.ViewHolder>() {
    /**
     * With DoNotHash, these lambdas are left out of Epoxy's change check, so a new lambda instance
     * alone does not count as a model change.
     */
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash)
    var clickListener: ((item: VideoSpotlight) -> Unit)? = null
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash)
    var setVideoRecyclerView: ((View?) -> Unit) ?= null
    @EpoxyAttribute
    lateinit var item: VideoSpotlight
    @EpoxyAttribute
    var position = 0

    override fun bind(holder: ViewHolder) {
        super.bind(holder)
        holder.setUpView(item, position)
    }

    inner class ViewHolder : EpoxyHolder(){
        private lateinit var data: VideoSpotlight
        lateinit var view: View

        override fun bindView(itemView: View) {
            view = itemView

            // The player goes back to its normal state before the listener receives the data
            // stored by the latest bind.
            itemView.findViewById<MaterialButton>(R.id.buttonGoToRestaurant).setOnClickListener {
                itemView.findViewById<SmallVideoJzvdStd>(R.id.jzvdplayer).onStateNormal()
                clickListener?.invoke(data)
            }

            // This uses the same 80% width and 3:2 height as the wide image cards, and the context
            // must be an Activity.
            itemView.layoutParams.apply {
                width = ((view.context as Activity).getScreenWidth() * 0.8f).toInt()
                height = (width * (2f / 3f)).toInt()
                itemView.layoutParams = this
            }
        }

        fun setUpView(item: VideoSpotlight, position: Int){
            this.data = item

            view.findViewById<ImageView>(R.id.imageViewCover).load(
                true,
                item.image ?: "",
                roundedCorners = 20,
                onFailed = { view.findViewById<ImageView>(R.id.imageViewCover).setImageResource(R.drawable.wide_image_placeholder) },
                placeholder = R.drawable.wide_image_placeholder
            )

            // The player is set up in normal, not fullscreen, screen mode, with the item's name
            // passed as its title.
            view.findViewById<SmallVideoJzvdStd>(R.id.jzvdplayer).setUp(
                item.video,
                item.name, Jzvd.SCREEN_NORMAL
            )

            view.findViewById<SmallVideoJzvdStd>(R.id.jzvdplayer).isAtList = true
            // Here position is the value captured at this bind, so after a holder is rebound it
            // reports its new position.
            view.findViewById<SmallVideoJzvdStd>(R.id.jzvdplayer).setClickUi(object : SmallVideoJzvdStd.ClickUi{
                override fun onClickUiToggle() {
                    AutoPlayUtils.positionInList = position
                }

                override fun onClickStart() {
                    setVideoRecyclerView?.invoke(view.parent as? View)
                    AutoPlayUtils.positionInList = position
                }

            })

            // hand the parent view of this item to the listener
            setVideoRecyclerView?.invoke(view.parent as? View)
        }
    }
}
