package com.midarex.foodak2020.ui.foodershub.stories

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.midarex.foodak2020.R
import com.midarex.foodak2020.ui.AsyncState
import com.midarex.foodak2020.utils.dialogs.MessageDialog
import com.midarex.foodak2020.utils.eventlogger.EventLogger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * resume runs whenever the dialog's view is destroyed; a null storyId is reported as 0.
 */
class ReportStoryDialog(
    private val resume: (() -> Unit)? = null,
    private val storyId: Long?
) : BottomSheetDialogFragment() {

    private val eventLogger: EventLogger by inject()
    private val storiesViewModel: FoodersHubStoriesViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // No title bar, and a transparent theme so only the sheet's own layout is visible.
        setStyle(STYLE_NO_TITLE, R.style.TransparentDialogStyle)
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This will be called between [.onCreate] and
     * [.onViewCreated].
     *
     *
     * A default View can be returned by calling [.Fragment]in your
     * constructor. Otherwise, this method returns null.
     *
     *
     * It is recommended to **only** inflate the layout in this method and move
     * logic that operates on the returned View to
     * [.onViewCreated].
     *
     *
     * If you return a View from here, you will later be called in
     * [.onDestroyView] when the view is being released.
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     * UI should be attached to.  The fragment should not add the view itself,
     * but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     *
     * @return Return the View for the fragment's UI, or null.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The safe calls skip this when no dialog or window exists; otherwise the default window
        // background is cleared.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.fragment_fooders_hub_report_story, container, false)
    }

    /**
     * Called immediately after [.onCreateView]
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view The View returned by [.onCreateView].
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each report state update drives the loading, error and success UI below.
        storiesViewModel.reportStoryStateLiveData.observe(this, ::handleReportState)

        setupViews()
    }

    private fun setupViews() {
        requireView().findViewById<MaterialButton>(R.id.buttonSendReport).setOnClickListener {

            // Any choice other than spam, including no selection at all, is reported as
            // inappropriate.
            val isReasonSpam =
                requireView().findViewById<RadioButton>(R.id.radioButtonItsASpam).isChecked
            if (isReasonSpam) {
                // Logged reason index 0 pairs with "spam" and index 1 with "inappropriate"; keep
                // both lists in the same order.
                eventLogger.logReportStory(
                    EventLogger.EVENT_REPORT_STORY_PROPERTY_REPORT_REASON_VALUES[0]
                )
                storiesViewModel.reportStory(storyId ?: 0L, "spam")
            } else {
                eventLogger.logReportStory(
                    EventLogger.EVENT_REPORT_STORY_PROPERTY_REPORT_REASON_VALUES[1]
                )
                storiesViewModel.reportStory(storyId ?: 0L, "inappropriate")
            }
        }
    }

    /**
     * Every branch sets the loading state first, so the controls are enabled again after both
     * failure and success.
     */
    private fun handleReportState(reportStoryState: FoodersHubStoriesViewModel.ReportStoryState) {
        when (reportStoryState.state) {
            AsyncState.Init -> {
                showLoading(false)
            }
            is AsyncState.Failed -> {

                showLoading(false)

                val message = reportStoryState.state.failed.message
                // Retry runs the failed state's action only when one is present.
                val action = reportStoryState.state.action

                MessageDialog(
                    requireContext(),
                    title = getString(R.string.fooders_hub_report_title),
                    message = message,
                    confirmButtonText = getString(R.string.action_retry),
                    action = {
                        action?.invoke()
                    }
                )
            }
            is AsyncState.Loaded -> {

                showLoading(false)

                // A successful report is also logged as a story view action, using index 1.
                eventLogger.logViewStory(
                    "story_view_actions",
                    EventLogger.EVENT_VIEW_STORY_PROPERTY_STORY_VIEW_ACTIONS_VALUES[1]
                )
                // The sheet closes only after the user confirms the success message.
                MessageDialog(
                    requireContext(),
                    message = getString(R.string.fooders_hub_report_msg_success),
                    action = {
                        dismiss()
                    }
                )
            }

            AsyncState.Loading -> {
                showLoading(true)
            }
        }
    }


    override fun onDestroyView() {
        // Called before super, so the caller is told whenever the view goes away: after success,
        // cancel or dismissal.
        resume?.invoke()
        super.onDestroyView()
    }

    /**
     * While loading, send is disabled so a report can't be sent twice, and the progress animation
     * is shown.
     */
    private fun showLoading(shouldShow: Boolean) {
        requireView().findViewById<MaterialButton>(R.id.buttonSendReport)
            .apply {
                isEnabled = !shouldShow
            }
        requireView().findViewById<RadioGroup>(R.id.radioGroupReport)
            .apply {
                isEnabled = !shouldShow
            }
        requireView().findViewById<LottieAnimationView>(R.id.progressBar)
            .apply {
                visibility = if (shouldShow) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
    }
}
