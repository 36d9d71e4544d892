/*
 * Shows the device's images or videos in a five-column selectable grid, opens a picked item in a
 * photo or video editor, and passes the edited file on to the story screen. The view model's
 * actions stream drives the grid: setupViews subscribes first, then onResume either asks it to
 * request storage access or to load images, and handleAction feeds each list into the one shared
 * adapter. Request code 100 links the permission request to its result; codes 1 and 2 link the
 * photo and video editors to onActivityResult, which also takes trimmed videos back into the video
 * editor. A successful edit starts SendStory with the order details and finishes the host
 * activity.
 */
package com.midarex.foodak2020.ui.cameragallery.gallery

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.recyclerview.selection.SelectionPredicates
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gowtham.library.utils.TrimVideo
import com.midarex.foodak2020.R
import com.midarex.foodak2020.base.BaseFragment
import com.midarex.foodak2020.models.order.OrderDetails
import com.midarex.foodak2020.ui.foodershub.addstory.SendStory

import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.VideoEditorSettingsList
import ly.img.android.pesdk.assets.filter.basic.FilterPackBasic
import ly.img.android.pesdk.assets.font.basic.FontPackBasic
import ly.img.android.pesdk.assets.frame.basic.FramePackBasic
import ly.img.android.pesdk.assets.overlay.basic.OverlayPackBasic
import ly.img.android.pesdk.assets.sticker.emoticons.StickerPackEmoticons
import ly.img.android.pesdk.assets.sticker.shapes.StickerPackShapes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.activity.EditorBuilder
import ly.img.android.pesdk.ui.activity.VideoEditorBuilder
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.panels.item.ToolItem

class GalleryFragment(orderDetails: OrderDetails?) : BaseFragment(R.layout.fragment_gallery) {



    /**
     * Copied from the constructor argument and forwarded, null included, to SendStory under the
     * postOrderDetails extra after every successful edit.
     */
    var currentPostItDetails: OrderDetails? = null

    init {

        currentPostItDetails = orderDetails

    }

    /**
     * Scoped to this fragment; its actions LiveData is the only source of image lists, video lists
     * and permission prompts that handleAction reacts to.
     */
    private val viewModel: GalleryViewModel by viewModels()

    /**
     * Assigned only inside setupUiComponents; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tracker: SelectionTracker<String>

    /**
     * Set when the storage grant is refused and cleared on every onPause, so onResume skips asking
     * again only until the fragment next pauses.
     */
    private var permissionDenied: Boolean = false

    /**
     * One adapter serves both the image and the video lists; each submitList replaces whatever the
     * grid showed before.
     */
    private val imageAdapter: MediaAdapter by lazy {
        MediaAdapter(ImageClickListener(this))
    }

    /**
     * Holds the last edited file's uri and whether it came from the video editor; isVideo is also
     * sent to SendStory.
     */
    private var currentFileURI: Uri? = null

    private var isVideo: Boolean = false

    /**
     * Builds the photo editor settings with the basic filter, font, frame and overlay packs plus
     * the emoticon and shape sticker categories. Unlike the video variant, the save location is
     * not set here; openPhotoEditor adds it.
     */
    private fun createPESDKSettingsList(): PhotoEditorSettingsList {
        val settingsList = PhotoEditorSettingsList()
        settingsList.getSettingsModel(UiConfigFilter::class.java).setFilterList(
            FilterPackBasic.getFilterPack()
        )
        settingsList.getSettingsModel(UiConfigText::class.java).setFontList(
            FontPackBasic.getFontPack()
        )
        settingsList.getSettingsModel(UiConfigFrame::class.java).setFrameList(
            FramePackBasic.getFramePack()
        )
        settingsList.getSettingsModel(UiConfigOverlay::class.java).overlayList =
            OverlayPackBasic.getOverlayPack()
        settingsList.getSettingsModel(UiConfigSticker::class.java).setStickerLists(
            StickerPackEmoticons.getStickerCategory(),
            StickerPackShapes.getStickerCategory()
        )
        return settingsList
    }

    /**
     * Same asset packs as the photo settings, with the video output directed to the gallery at
     * creation time.
     */
    private fun createVesdkSettingsList(): VideoEditorSettingsList {
        val settingsList = VideoEditorSettingsList()
        settingsList.getSettingsModel(UiConfigFilter::class.java).setFilterList(
            FilterPackBasic.getFilterPack()
        )
        settingsList.getSettingsModel(UiConfigText::class.java).setFontList(
            FontPackBasic.getFontPack()
        )
        settingsList.getSettingsModel(UiConfigFrame::class.java).setFrameList(
            FramePackBasic.getFramePack()
        )
        settingsList.getSettingsModel(UiConfigOverlay::class.java).overlayList =
            OverlayPackBasic.getOverlayPack()
        settingsList.getSettingsModel(UiConfigSticker::class.java).setStickerLists(
            StickerPackEmoticons.getStickerCategory(),
            StickerPackShapes.getStickerCategory()
        )
        // DIRECTORY_DCIM is the standard public camera directory name, so edited videos are saved
        // where gallery apps look.
        settingsList.getSettingsModel(VideoEditorSaveSettings::class.java).setOutputToGallery(
            Environment.DIRECTORY_DCIM
        )



        return settingsList
    }

    /**
     * The observer is registered before onResume runs, so the first loadImages or permission
     * request already reaches handleAction; tying it to viewLifecycleOwner drops it when the view
     * is destroyed.
     */
    override fun setupViews(rootView: View) {
        viewModel.actions.observe(viewLifecycleOwner) { event -> handleAction(event) }

        // Without this the fragment's onCreateOptionsMenu is not called and the image/video filter
        // items never appear.
        setHasOptionsMenu(true)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewGallery)
            .adapter = imageAdapter

        setupToolbar()
        // Also reached from a permission grant; the guard inside makes the second call return
        // without adding a second decoration or tracker.
        setupUiComponents()


    }

    /**
     * Runs on every return to the fragment. With access, images are reloaded each time, so after a
     * switch to videos the grid shows images again on resume. Without access the view model is
     * asked to request it, unless the user refused since the last pause.
     */
    override fun onResume() {
        super.onResume()

        if (!requireContext().hasStoragePermission()) {
            if (!permissionDenied) {
                viewModel.requestStoragePermissions()
            }
        } else {
            viewModel.loadImages()
        }
    }

    override fun onPause() {
        permissionDenied = false
        super.onPause()
    }

    /**
     * Only code 100, the code handleAction requests with, is handled. An empty result array, as
     * for an interrupted request, is ignored, and only the first entry decides grant or refusal.
     */
    override fun onRequestPermissionsResult(
        code: Int,
        permission: Array<out String>,
        res: IntArray
    ) {
        if (code == 100 && res.isNotEmpty()) {
            if (res[0] == PackageManager.PERMISSION_GRANTED) {
                // On a grant the grid and selection tracker are set up unless this view already has
                // them. The images themselves are loaded by onResume.
                setupUiComponents()
            } else {
                permissionDenied = true
                Toast.makeText(activity, "Missing Permissions", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Adds the gallery menu, holding the image and video filter items, to the toolbar set up as
     * the action bar.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_gallery, menu)
    }

    /**
     * Both filter branches yield Unit from the load call, which let turns into true to mark the
     * item handled; the else branch returns the superclass answer directly and never reaches let.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.filter_images -> viewModel.loadImages()
            R.id.filter_videos -> viewModel.loadVideos()
            else -> return super.onOptionsItemSelected(item)
        }.let { true }
    }

    /**
     * Empty lists are still submitted, so the grid is cleared before the toast says nothing was
     * found.
     */
    private fun handleAction(actionEvent: MainAction) {
        when (actionEvent) {
            is MainAction.ImagesChanged -> {
                imageAdapter.submitList(actionEvent.images)
                if (actionEvent.images.isEmpty()) {
                    Toast.makeText(activity, "No Images Found on Device", Toast.LENGTH_SHORT).show()
                }
            }
            is MainAction.VideosChanged -> {
                imageAdapter.submitList(actionEvent.videos)
                if (actionEvent.videos.isEmpty()) {
                    Toast.makeText(activity, "No Videos Found on Device", Toast.LENGTH_SHORT).show()
                }
            }
            // Code 100 must match the check in onRequestPermissionsResult or the answer is never
            // acted on.
            MainAction.StoragePermissionsRequested ->
                requestStoragePermission(100)
        }
    }

    /**
     * The host must be an AppCompatActivity; the cast throws otherwise. The fragment's toolbar
     * becomes the activity's action bar, which is where the options menu is shown.
     */
    private fun setupToolbar() {
        (activity as AppCompatActivity).apply {
            setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolBarGallery))
            setTitle(R.string.title_gallery)
        }
    }

    /**
     * Sets a five-column grid with 2 pixel padding and 2 pixel item spacing, then builds the
     * selection tracker over it. Any item may be selected, keyed by the strings ImageKeyProvider
     * gives for each adapter item.
     */
    private fun setupUiComponents() {
        // A list that already carries the spacing decoration has been set up for this view.
        if (requireView().findViewById<RecyclerView>(R.id.recyclerViewGallery).itemDecorationCount > 0) return
        requireView().findViewById<RecyclerView>(R.id.recyclerViewGallery).apply {
            // Tells the list its own size does not change with the adapter content, which lets it
            // skip relayout when lists are swapped.
            setHasFixedSize(true)
            setPadding(2, 2, 2, 2)
            addItemDecoration(SpaceItemDecoration(2))
            // Five cells per row; for example, 12 items fill two full rows and two cells of a
            // third.
            layoutManager = GridLayoutManager(requireContext(), 5)

        }

        // The selection id and string storage let the tracker save and restore its String keys;
        // the storage strategy must match the key type.
        tracker = SelectionTracker.Builder(
            "imagesSelection",
            requireView().findViewById<RecyclerView>(R.id.recyclerViewGallery),
            ImageKeyProvider(imageAdapter),
            ImageItemDetailsLookup(requireView().findViewById<RecyclerView>(R.id.recyclerViewGallery)),
            StorageStrategy.createStringStorage()
        ).withSelectionPredicate(
            SelectionPredicates.createSelectAnything()
        ).build()

        // The adapter keeps this tracker to draw selected cells. It is set once for each view.
        imageAdapter.setTracker(tracker)
    }


    /**
     * Queries only the DURATION column for the given video uri and reads it from the first row. A
     * null cursor gives 0; the cursor is closed after reading.
     */
    fun getDuration(uri: Uri): Long {
        val c: Cursor? = MediaStore.Video.query(
            requireContext().contentResolver, uri,
            arrayOf(MediaStore.Video.VideoColumns.DURATION)
        )
        var millis = 0L
        if (c != null) {
            c.moveToFirst()
            millis = c.getLong(c.getColumnIndex(MediaStore.Video.VideoColumns.DURATION))
            c.close()
        }
        return millis
    }


    /**
     * Restricts the editor's main menu to the ten tools listed below, in this order, loads the
     * given uri, saves into DCIM and starts the editor with code 1. Passing this fragment makes
     * the result arrive in its onActivityResult.
     */
    internal fun openPhotoEditor(inputImage: Uri) {

        val settingsList: SettingsList = createPESDKSettingsList()

        settingsList.getSettingsModel(
            UiConfigMainMenu::class.java
        ).setToolList(
            ToolItem(
                "imgly_tool_text",
                R.string.pesdk_text_title_name,
                ImageSource.create(R.drawable.imgly_icon_tool_text)
            ),
            ToolItem(
                "imgly_tool_text_design",
                R.string.pesdk_textDesign_title_name,
                ImageSource.create(R.drawable.imgly_icon_tool_text_design)
            ),
            ToolItem(
                "imgly_tool_filter",
                R.string.pesdk_filter_title_name,
                ImageSource.create(R.drawable.imgly_icon_tool_filters)
            ),
            ToolItem(
                "imgly_tool_transform",
                R.string.pesdk_transform_title_name,
                ImageSource.create(R.drawable.imgly_icon_tool_transform)
            ),
            ToolItem(
                "imgly_tool_adjustment",
                R.string.pesdk_adjustments_title_name,
                ImageSource.create(R.drawable.imgly_icon_tool_adjust)
            ),
            ToolItem(
                "imgly_tool_sticker_selection",
                R.string.pesdk_sticker_title_name,
                ImageSource.create(R.drawable.imgly_icon_tool_sticker)
            ),
            ToolItem(
                "imgly_tool_overlay",
                R.string.pesdk_overlay_title_name,
                ImageSource.create(R.drawable.imgly_icon_tool_overlay)
            ),
            ToolItem(
                "imgly_tool_frame",
                R.string.pesdk_frame_title_name,
                ImageSource.create(R.drawable.imgly_icon_tool_frame)
            ),
            ToolItem(
                "imgly_tool_brush",
                R.string.pesdk_brush_title_name,
                ImageSource.create(R.drawable.imgly_icon_tool_brush)
            ),
            ToolItem(
                "imgly_tool_focus",
                R.string.pesdk_focus_title_name,
                ImageSource.create(R.drawable.imgly_icon_tool_focus)
            )
        )
        settingsList.getSettingsModel(LoadSettings::class.java)
            .setSource(inputImage)
        // Set here because createPESDKSettingsList leaves the photo save location at its default.
        settingsList.getSettingsModel(PhotoEditorSaveSettings::class.java).setOutputToGallery(
            Environment.DIRECTORY_DCIM
        )


        EditorBuilder(requireActivity())
            .setSettingsList(settingsList)
            .startActivityForResult(this,1)

    }

    /**
     * Same ten-tool menu as the photo editor over the video settings; started with code 2 so
     * onActivityResult can tell the two editors apart. Also reached from onActivityResult when a
     * trimmed video comes back.
     */
    internal fun openVideoEditor(inputImage: Uri) {

        val settingsList = createVesdkSettingsList()

        settingsList.getSettingsModel(
            UiConfigMainMenu::class.java
        ).setToolList(
            ToolItem(
                "imgly_tool_text",
                R.string.pesdk_text_title_name, ImageSource.create(R.drawable.imgly_icon_tool_text)
            ),
            ToolItem(
                "imgly_tool_text_design",
                R.string.pesdk_textDesign_title_name,
                ImageSource.create(R.drawable.imgly_icon_tool_text_design)
            ),
            ToolItem(
                "imgly_tool_filter",
                R.string.pesdk_filter_title_name,
                ImageSource.create(R.drawable.imgly_icon_tool_filters)
            ),
            ToolItem(
                "imgly_tool_transform",
                R.string.pesdk_transform_title_name,
                ImageSource.create(R.drawable.imgly_icon_tool_transform)
            ),
            ToolItem(
                "imgly_tool_adjustment",
                R.string.pesdk_adjustments_title_name,
                ImageSource.create(R.drawable.imgly_icon_tool_adjust)
            ),
            ToolItem(
                "imgly_tool_sticker_selection",
                R.string.pesdk_sticker_title_name,
                ImageSource.create(R.drawable.imgly_icon_tool_sticker)
            ),
            ToolItem(
                "imgly_tool_overlay",
                R.string.pesdk_overlay_title_name,
                ImageSource.create(R.drawable.imgly_icon_tool_overlay)
            ),
            ToolItem(
                "imgly_tool_frame",
                R.string.pesdk_frame_title_name,
                ImageSource.create(R.drawable.imgly_icon_tool_frame)
            ),
            ToolItem(
                "imgly_tool_brush",
                R.string.pesdk_brush_title_name,
                ImageSource.create(R.drawable.imgly_icon_tool_brush)
            ),
            ToolItem(
                "imgly_tool_focus",
                R.string.pesdk_focus_title_name,
                ImageSource.create(R.drawable.imgly_icon_tool_focus)
            )
        )


        // The given uri becomes the editor's load source.
        settingsList.getSettingsModel(LoadSettings::class.java).setSource(inputImage)
        settingsList.get(LoadSettings::class).source = inputImage


        VideoEditorBuilder(requireActivity())
            .setSettingsList(settingsList)
            .startActivityForResult(this, 2)

    }


    /**
     * Branches are tried in order. The trimmer branch ignores resultCode, so any trimmer return
     * carrying data reopens the video editor. Codes 1 and 2 forward an OK result to SendStory or
     * toast on cancel. Any other pairing, including code 911 from SendStory, matches none of the
     * branches and is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // The trimmer returns a path string; parsing it as a Uri and passing it on makes trim,
        // then edit, then story one chain.
        if (requestCode == TrimVideo.VIDEO_TRIMMER_REQ_CODE && data != null) {
            val uri = Uri.parse(TrimVideo.getTrimmedVideoPath(data))
            openVideoEditor(uri)
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // Wraps the returned intent; resultUri is where the editor saved the edited image.
            val result = EditorSDKResult(data!!)
            val resImageUri = result.resultUri


            currentFileURI = resImageUri
            isVideo = false

            // Code 911 is passed, but the host finishes right after starting SendStory, so
            // onActivityResult does not act on that result.
            startActivityForResult(Intent(requireContext(), SendStory::class.java).apply {

                this.putExtra("postOrderDetails", currentPostItDetails)
                this.putExtra("imageDataFromStory", resImageUri)
                this.putExtra("isVideo", isVideo)

            }, 911)
            // Replaces the default transition with fades, then closes the host activity, so
            // returning from SendStory does not land back on this gallery.
            activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            activity?.finish()

        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 1) {
            // Editor has been canceled.
            Toast.makeText(
                requireContext(), getString(R.string.operation_was_cancelled),
                Toast.LENGTH_SHORT
            ).show()
        } else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            // A null intent gives a null result and so a null uri, which is still put into
            // videoDataFromStory.
            val result: EditorSDKResult? = if (data == null) null else EditorSDKResult(data)

            val resVideoUri = result?.resultUri

            currentFileURI = resVideoUri
            isVideo = true

            startActivityForResult(Intent(requireContext(), SendStory::class.java).apply {

                this.putExtra("postOrderDetails", currentPostItDetails)
                this.putExtra("videoDataFromStory", resVideoUri)
                this.putExtra("isVideo", isVideo)

            }, 911)

            // Same fade and finish as the photo branch, so the video path also leaves the gallery
            // once the story screen opens.
            activity?.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            activity?.finish()

        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 2) {
            // Editor has been canceled.
            Toast.makeText(
                requireContext(), getString(R.string.operation_was_cancelled),
                Toast.LENGTH_SHORT
            ).show()
        }


    }

}
