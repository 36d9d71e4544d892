/*
 * Shows the story viewer inside a dialog fragment and relays story changes between the viewer view
 * and the caller's listener. onCreateDialog builds a StoryViewerView, copies the BuilderData
 * settings into it, then wraps it in an AlertDialog whose show listener opens the viewer. The
 * public methods delegate to viewerView, which is assigned only in onCreateDialog, so they need
 * the dialog to have been created first.
 */
package com.midarex.foodak2020.utils.stories.viewer.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView

import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.midarex.foodak2020.R
import com.midarex.foodak2020.utils.stories.config.BaseStoryGroup
import com.midarex.foodak2020.utils.stories.listeners.OnStoryChangeListener
import com.midarex.foodak2020.utils.stories.viewer.adapter.BaseStoriesFragment
import com.midarex.foodak2020.utils.stories.viewer.builder.BuilderData
import com.midarex.foodak2020.utils.stories.viewer.view.StoryViewerView

internal class StoriesDialog<T : BaseStoriesFragment, G : BaseStoryGroup>(private val builderData: BuilderData<G>,
	private val tClass: Class<T>
) : DialogFragment(), OnStoryChangeListener {

	private lateinit var viewerView: StoryViewerView<T>
	/**
	 * Set by the show overloads before the fragment is shown, and read later when the show
	 * listener opens the viewer.
	 */
	private var animateOpen: Boolean = true

	/**
	 * Uses the theme without a status bar when shouldStatusBarHide is true, and the default theme
	 * otherwise.
	 */
	@StyleRes
	private fun getDialogStyle() = if (builderData.shouldStatusBarHide) R.style.ImageViewerDialog_NoStatusBar
	else R.style.ImageViewerDialog_Default

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		viewerView = StoryViewerView(this)
		// Has to come after construction, because setupViewerView configures viewerView.
		setupViewerView()

		val builder = AlertDialog.Builder(requireContext(), getDialogStyle())
		val dialog = builder.setView(viewerView)
			.setOnKeyListener { _, keyCode, event ->
				onDialogKeyEvent(keyCode, event)
			}
			.create()
		// The viewer opens from transitionView only once the dialog is shown, with the animate
		// flag given to show.
		dialog.setOnShowListener {
			viewerView.open(builderData.transitionView, animateOpen)
		}
		dialog.setOnDismissListener { builderData.onDismissListener?.onDismiss() }

		return dialog
	}

	override fun onDismiss(dialog: DialogInterface) {
		super.onDismiss(dialog)
		builderData.onDismissListener?.onDismiss()
	}

	fun show(animate: Boolean, manager: FragmentManager, tag: String?) {
		animateOpen = animate
		show(manager, tag)
	}

	fun show(animate: Boolean, transaction: FragmentTransaction, tag: String?) {
		animateOpen = animate
		show(transaction, tag)
	}

	fun close() = viewerView.close()

	fun updateStories(stories: ArrayList<T>) = viewerView.updateStories(stories)

	fun getCurrentGroupPosition() = viewerView.getCurrentStoryGroupPosition()

	/**
	 * Returns the group position read back from the viewer after the set call, not the argument.
	 */
	fun setCurrentGroupPosition(position: Int): Int =
		viewerView.setCurrentStoryGroupPosition(position).run { viewerView.getCurrentStoryGroupPosition() }

	fun updateTransitionImage(imageView: ImageView?) = viewerView.updateTransitionImage(imageView)

	private fun onDialogKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
		// Acts only on the release of an uncanceled Back key, closing through the viewer rather
		// than dismissing directly. Returning true consumes the event; other keys return false and
		// pass through.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && !event.isCanceled) {
			viewerView.close()
			return true
		}
		return false
	}

	private fun setupViewerView() {
		viewerView.setSwipeToDismissAllowed(builderData.isSwipeToDismissAllowed)
		viewerView.setContainerPadding(builderData.containerPaddingPixels)
		viewerView.setOverlayView(builderData.overlayView)
		viewerView.setBackgroundColor(builderData.backgroundColor)
		// Builds one fragment per group, then opens at groupStartPosition.
		viewerView.setStories(builderData.createStoriesFragments(tClass),
			builderData.groupStartPosition)
		// A group change is reported as story 0 within the new group.
		viewerView.setOnStoryGroupChange(onStoryGroupChanged = {
			onStoryPositionChange(it, 0)
		})
		// When the viewer signals dismissal, the dialog fragment is dismissed.
		viewerView.setOnDismiss { dismiss() }
	}

	/**
	 * Updates the viewer first, then forwards to the caller's listener if one is set. The two
	 * group callbacks below follow the same order.
	 */
	override fun onStoryPositionChange(groupPosition: Int, storyInsideGroupPosition: Int) {
		viewerView.setCurrentStoryPosition(storyInsideGroupPosition)
		builderData.storyChangeListener?.onStoryPositionChange(groupPosition,
			storyInsideGroupPosition)
	}

	override fun onStoryGroupFinished(groupPosition: Int) {
		viewerView.moveToNextStoryGroup(groupPosition)
		builderData.storyChangeListener?.onStoryGroupFinished(groupPosition)
	}

	override fun onReturnToPreviousStoryGroup(storyGroupPosition: Int) {
		viewerView.returnToPreviousStoryGroup(storyGroupPosition)
		builderData.storyChangeListener?.onReturnToPreviousStoryGroup(storyGroupPosition)
	}
}
