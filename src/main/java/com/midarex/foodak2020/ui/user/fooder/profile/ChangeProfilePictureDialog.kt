/*
 * A bottom sheet for picking a new profile picture from eight built-in avatars in a grid, the
 * gallery or the camera. Choosing an avatar passes its drawable id to dialogInterface.getAvatar,
 * and the two buttons call the gallery and camera lambdas. Each choice then dismisses the sheet.
 * Every callback is optional, so a null one only closes the sheet.
 */
package com.midarex.foodak2020.ui.user.fooder.profile

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.midarex.foodak2020.R
import com.midarex.foodak2020.models.avatars.Avatars

class ChangeProfilePictureDialog(private val dialogInterface: DialogInterface? = null, private val camera: (() -> Unit)? = null, private val gallery: (() -> Unit)? = null) : BottomSheetDialogFragment() {

    interface DialogInterface {
        fun getAvatar(avatar: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This transparent style, together with the transparent window background set in
        // onCreateView, removes the default dialog backdrop behind the inflated layout.
        setStyle(STYLE_NO_TITLE, R.style.TransparentDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.fragment_change_profile_picture, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With four columns, the eight avatars added below fill two rows.
        val layoutManager = GridLayoutManager(requireContext(), 4)
        view.findViewById<RecyclerView>(R.id.recyclerViewAvatars).layoutManager = layoutManager
        val avatarsList: ArrayList<Avatars> = ArrayList()
        avatarsList.add(Avatars(avatarImage = R.drawable.avatar_1))
        avatarsList.add(Avatars(avatarImage = R.drawable.avatar_2))
        avatarsList.add(Avatars(avatarImage = R.drawable.avatar_3))
        avatarsList.add(Avatars(avatarImage = R.drawable.avatar_4))
        avatarsList.add(Avatars(avatarImage = R.drawable.avatar_5))
        avatarsList.add(Avatars(avatarImage = R.drawable.avatar_6))
        avatarsList.add(Avatars(avatarImage = R.drawable.avatar_7))
        avatarsList.add(Avatars(avatarImage = R.drawable.avatar_8))
        // The adapter gets the method reference, so a tap on any cell comes back through
        // onAvatarSelected.
        val adapter = AvatarsListAdapter(avatarsList, this::onAvatarSelected)
        view.findViewById<RecyclerView>(R.id.recyclerViewAvatars).adapter = adapter
        // setupViews reads view!!, which is non-null only after onCreateView returns, so it must
        // be called from here or later.
        setupViews()
    }

    private fun setupViews() {
        view!!.findViewById<ImageButton>(R.id.buttonGallery).setOnClickListener {
            gallery?.invoke()
            dismiss()
        }
        view!!.findViewById<ImageButton>(R.id.buttonCamera).setOnClickListener {
            camera?.invoke()
            dismiss()
        }
    }

    private fun onAvatarSelected(avatars: Avatars) {
        // The callback runs before dismiss, and the !! throws if the avatar has no image id.
        dialogInterface?.getAvatar(avatars.avatarImage!!)
        dismiss()
    }

}
