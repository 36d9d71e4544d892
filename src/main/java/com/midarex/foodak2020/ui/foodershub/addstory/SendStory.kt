/*
 * Shows a preview of a story image or video that arrives in intent extras, then passes it with the
 * order details to ShareStoryActivity. The isVideo extra decides which view is shown and which
 * media extra is passed on. imageData, videoData and isVideo read the launching intent again each
 * time they are used. When the share screen returns RESULT_OK for SHARE_STORY, this screen opens
 * FoodersHubActivity and closes itself.
 */
package com.midarex.foodak2020.ui.foodershub.addstory

import android.content.Intent
import android.net.Uri
import android.view.View
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.order.OrderDetails
import com.midarex.foodak2020.ui.foodershub.FoodersHubActivity
import com.midarex.foodak2020.utils.glide.load
import kotlinx.android.synthetic.main.activity_fooders_hub_add_story.*

class SendStory : BaseActivity(R.layout.activity_fooders_hub_add_story) {

    override fun setupViews() {
        // This is read once and captured by both click listeners. It is null when the launching
        // intent has no such extra.
        val postOrderDetails = intent.getParcelableExtra<OrderDetails>(POST_ORDER_DETAILS_TO_SHARE)
        if (isVideo) {
            videoViewStory.visibility = View.VISIBLE
            imageViewStory.visibility = View.GONE
            configureVideoView()
            buttonNext.setOnClickListener {
                val intent = Intent(this, ShareStoryActivity::class.java).apply {
                    putExtra(POST_ORDER_DETAILS_TO_SHARE, postOrderDetails)
                    putExtra(VIDEO_FILE_PART_FROM_STORY, videoData)
                    // This uses the same literal key that the isVideo getter reads, so the flag
                    // passes through unchanged.
                    putExtra("isVideo", isVideo)
                }
                // The SHARE_STORY request code lets onActivityResult recognise when this share
                // screen returns.
                startActivityForResult(intent, SHARE_STORY)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        } else {
            videoViewStory.visibility = View.GONE
            imageViewStory.visibility = View.VISIBLE
            imageViewStory.load(false, imageData.toString())
            buttonNext.setOnClickListener {
                val intent = Intent(this, ShareStoryActivity::class.java).apply {
                    putExtra(POST_ORDER_DETAILS_TO_SHARE, postOrderDetails)
                    putExtra(IMAGE_FILE_PART_FROM_STORY, imageData)
                    putExtra("isVideo", isVideo)
                }
                startActivityForResult(intent, SHARE_STORY)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            imageViewClose.setOnClickListener{
                finish()
            }
        }
    }

    private fun configureVideoView() {
        videoViewStory.setVideoURI(videoData)
        // Playback begins as soon as the views are set up.
        videoViewStory.start()

    }

    // These getters read the intent again on every access instead of caching the value.
    val imageData: Uri? get() {
        return intent.getParcelableExtra(IMAGE_FILE_PART_FROM_STORY)
    }
    val videoData: Uri? get() {
        return intent.getParcelableExtra(VIDEO_FILE_PART_FROM_STORY)
    }

    val isVideo: Boolean get() {
        return intent.getBooleanExtra("isVideo", false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or result, such as a cancelled share, leaves this preview open.
        if (requestCode == SHARE_STORY && resultCode == RESULT_OK) {
            val intent = Intent(this, FoodersHubActivity::class.java)
            startActivity(intent)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            // Finishing after starting the hub takes this preview off the back stack.
            finish()
        }
    }

    companion object {
        public const val SHARE_STORY = 911
        const val IMAGE_FILE_PART_FROM_STORY = "imageDataFromStory"
        const val STORYIMAGE = "StoryImage"
        const val POST_ORDER_DETAILS_TO_SHARE = "postOrderDetails"
        const val VIDEO_FILE_PART_FROM_STORY = "videoDataFromStory"
    }

}
