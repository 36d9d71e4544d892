/*
 * Lets the user attach order items to a story whose image or video arrives as a Uri in the intent,
 * then uploads it as a multipart request. setupViews turns the Uri into a file path and builds the
 * file part; for a video, Glide also decodes a frame asynchronously, which bitmapToFile saves as a
 * PNG for the thumbnail part. The adapter callbacks keep itemsId in step with the ticked rows and
 * enable the share button only while it is non-empty. A share click passes the parts and
 * requestBody to the view model, and handleAddStoryState turns the resulting LiveData states into
 * a loading dialog, a success toast or error handling.
 */
package com.midarex.foodak2020.ui.foodershub.addstory

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseActivity
import com.midarex.foodak2020.models.order.OrderDetails
import com.midarex.foodak2020.models.order.OrderItem
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.dialogs.ProgressDialog
import es.dmoral.toasty.Toasty
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_fooders_hub_ordered_items.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ShareStoryActivity : BaseActivity(R.layout.activity_fooders_hub_ordered_items) {
    private val addStoryViewModel: AddStoryViewModel by lazy {
        getViewModel<AddStoryViewModel>()
    }

    /**
     * These getters re-read the intent extras on every access rather than caching them.
     */
    private val imageToShareData
        get() = intent.getParcelableExtra<Uri>("imageDataFromStory")
    private val videoToShareData
        get() = intent.getParcelableExtra<Uri>("videoDataFromStory")
    val isVideo
        get() = intent.getBooleanExtra("isVideo", false)
    private val orderDetails
        get() = intent.getParcelableExtra<OrderDetails>("postOrderDetails")

    /**
     * Ids are kept as strings in the order they were ticked; remove drops only the first matching
     * entry.
     */
    private val itemsId = arrayListOf<String>()

    /**
     * Bound method references, so ticking or unticking a row calls onItemAdd or onItemRemove on
     * this activity directly.
     */
    private val addStoryListAdapter = AddStoryListAdapter(
        onItemAdd = this::onItemAdd,
        onItemRemove = this::onItemRemove
    )

    /**
     * Only the parts for the current media type get set; fileThumbnailPart is set later, inside
     * the Glide callback.
     */
    lateinit var filePhotoPart: MultipartBody.Part
    lateinit var fileThumbnailPart: MultipartBody.Part
    lateinit var fileVideoPart: MultipartBody.Part
    /**
     * A single map is reused; each share click overwrites the same three keys.
     */
    private val requestBody = HashMap<String, RequestBody>()
    private var loadingDialog: ProgressDialog? = null


    override fun setupViews() {
        setToolbar(toolbar, true)
        textViewToolbarTitle.setText(R.string.fooders_hub_ordered_items_title)

        recyclerViewItems.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = addStoryListAdapter
        }
        // Observed before any click, so every loading, success and failure state of the upload
        // reaches handleAddStoryState.
        addStoryViewModel.addStoryStateLiveData.observe(this, this::handleAddStoryState)

        addStoryListAdapter.submitList(
            orderDetails?.items
        )


        if (isVideo) {
            val realPath = videoToShareData?.let { getRealPathFromURI(it) }
            val file = File(realPath!!)
            val requestFile = file.asRequestBody("video/*".toMediaTypeOrNull())
            // The video goes in the "video" form field, while the thumbnail and a photo both use
            // "image".
            fileVideoPart = MultipartBody.Part.createFormData("video", file.name, requestFile)

            //create frame bitmap
            Glide.with(this)
                .asBitmap()
                .load(videoToShareData)
                .into(object : CustomTarget<Bitmap>() {
                    // Runs once Glide has decoded a frame from the video Uri; until then
                    // fileThumbnailPart stays uninitialized.
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {

                        // Save the frame bitmap as the thumbnail file
                        val file = bitmapToFile(resource, "test") ?: return
                        val requestFile: RequestBody =
                            file.asRequestBody("image/*".toMediaTypeOrNull())
                        fileThumbnailPart =
                            MultipartBody.Part.createFormData("image", file.name, requestFile);
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        // called when the load is cleared; nothing to release
                    }
                })


        } else {
            val realPath = imageToShareData?.let { getRealPathFromURI(it) }
            val file = File(realPath!!)
            val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
            filePhotoPart = MultipartBody.Part.createFormData("image", file.name, requestFile)
        }
        // itemsId is still empty here, so the button starts disabled until a row is ticked.
        buttonShare.isEnabled = itemsId.isNotEmpty()
        buttonShare.setOnClickListener {
            if (isVideo) {
                // If the thumbnail callback has not run yet, a click on a video story sends
                // nothing.
                if (::fileThumbnailPart.isInitialized)
                    addStoryViewModel.addStory(
                        fileThumbnailPart, fileVideoPart, requestBody()
                    )
            } else
                addStoryViewModel.addStory(
                    filePhotoPart,
                    null,
                    requestBody()
                )
        }


    }

    fun onItemAdd(orderItem: OrderItem) {
        // For example, ticking items 3 and 7 gives ["3", "7"], which requestBody later joins as
        // "3,7".
        itemsId.add(orderItem.id.toString())
        buttonShare.isEnabled = itemsId.isNotEmpty()
    }


    fun onItemRemove(orderItem: OrderItem) {
        itemsId.remove(orderItem.id.toString())
        buttonShare.isEnabled = itemsId.isNotEmpty()

    }

    /**
     * The name is fixed by the caller and the directory is always public DCIM, so repeated calls
     * overwrite the same ".png" file. On an exception null is returned, after the
     * stack trace is printed.
     */
    fun bitmapToFile(
        bitmap: Bitmap,
        fileNameToSave: String
    ): File? { // File name without extension, ".png" is appended
        //create a file to write bitmap data
        var file: File? = null
        return try {
            file =
                File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        .toString() + File.separator + fileNameToSave + ".png"
                )
            // createNewFile returns false if the file already exists, and the write below then
            // overwrites its contents.
            file.createNewFile()

            //Convert bitmap to byte array
            val bos = ByteArrayOutputStream()
            // PNG is lossless, so Android ignores the quality argument of 0 here.
            bitmap.compress(
                Bitmap.CompressFormat.PNG,
                0,
                bos
            ) // YOU can also save it in JPEG
            val bitmapdata = bos.toByteArray()

            //write the bytes in file
            FileOutputStream(file).use { fos ->
                fos.write(bitmapdata)
                fos.flush()
            }
            // Returned only after the stream is flushed and closed by use.
            file
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    private fun getRealPathFromURI(contentURI: Uri): String? {
        val cursor = contentResolver.query(contentURI, null, null, null, null)
        // With no cursor, the Uri's own path component is used; otherwise the DATA column of the
        // first row is read.
        val path = if (cursor == null) {
            contentURI.path
        } else {
            cursor.moveToFirst()
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            cursor.getString(idx)
        }
        // Closed after the path string has been read, since the string does not depend on the
        // cursor staying open.
        cursor?.close()
        return path
    }

    private fun requestBody(): HashMap<String, RequestBody> {
        // All three fields are sent as text/plain parts built from the current selection, order
        // and caption at click time.
        requestBody["items"] =
            itemsId.joinToString(",").toRequestBody("text/plain".toMediaTypeOrNull())
        requestBody["order"] =
            "${orderDetails?.id}".toRequestBody("text/plain".toMediaTypeOrNull())
        // The caption is trimmed, so a caption of only spaces is sent as an empty string.
        requestBody["caption"] = caption.toRequestBody("text/plain".toMediaTypeOrNull())
        return requestBody
    }

    private val caption
        get() = editTextCaption.text.toString().trim()


    private fun handleAddStoryState(addStoryState: AddStoryState) {
        // Only a Loaded state ends the activity, with RESULT_OK for the caller; Failed hands the
        // error and its action to the base class.
        when (val state = addStoryState.state) {
            is AsyncState.Loading -> showLoading(true)
            is AsyncState.Loaded -> {
                showLoading(false)
                Toasty.custom(
                    this,
                    R.string.fooders_hub_successful_message,
                    R.drawable.ic_check_white_24dp,
                    R.color.colorAccent,
                    Toasty.LENGTH_LONG,
                    true,
                    true
                ).show()
                setResult(Activity.RESULT_OK)
                finish()
            }
            is AsyncState.Failed -> {
                showLoading(false)
                handleError(state.failed, state.action)
            }
        }
    }

    private fun showLoading(shouldShow: Boolean) {
        // The dialog is created on the first request to show and reused on later requests; hiding
        // dismisses it when one exists.
        if (shouldShow && loadingDialog == null)
            loadingDialog = ProgressDialog(this)
        else if (shouldShow)
            loadingDialog?.show()
        else loadingDialog?.dismiss()
    }


}
