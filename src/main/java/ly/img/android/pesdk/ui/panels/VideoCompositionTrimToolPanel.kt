/*
 * Trims the selected part of a video composition. It shows a trim slider in advanced information
 * mode, labels for the current time and the selected duration, and a quick option list with
 * play/pause and delete. preAttach binds the slider and labels and passes the slider
 * VideoState.selectedPart. onAttached builds the option adapter and routes clicks to VideoState
 * and VideoCompositionSettings. onMenuChanged refreshes toggle states and labels, and onDetach
 * clears the selected part, so that part must be set before the panel opens.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.MainThread
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.kotlin_extension.butMin
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.video_composition.R
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews
import kotlin.math.floor

@Suppress("LeakingThis")
open class VideoCompositionTrimToolPanel @Keep constructor(stateHandler: StateHandler) :
    AbstractToolPanel(stateHandler) {

    private val videoComposition: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val trimSettings = stateHandler[TrimSettings::class]

    private val videoState = stateHandler[VideoState::class]

    private var currentTimeTextView: TextView? = null
    private var durationTextView: TextView? = null

    private val menuState = stateHandler[UiStateMenu::class]
    private val uiConfig = stateHandler[UiConfigComposition::class]

    private var trimSliderView: TrimSlider? = null
    private var quickOptionList: ArrayList<OptionItem>? = null
    private var quickListAdapter: DataSourceListAdapter = DataSourceListAdapter()

    override fun isCancelable(): Boolean {
        return false
    }

    final override fun feature(): Feature {
        return Feature.TRIM
    }

    /**
     * Returns an empty array, so this panel registers no settings classes for history.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>> {
        return arrayOf(
        )
    }

    override fun getLayoutResource(): Int {
        return LAYOUT
    }

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)

        // `also` runs only when the view exists, but `let` always runs, so trimSliderView becomes
        // null when the layout has no slider and the safe call skips setting selectedVideo.
        view.findViewById<TrimSlider>(R.id.trimSlider)?.also {
            it.advancedInformationMode = true
        }.let {
            trimSliderView = it

            trimSliderView?.selectedVideo = videoState.selectedPart
        }

        durationTextView = view.findViewById(R.id.duration)
        currentTimeTextView = view.findViewById(R.id.currentTime)
    }

    @MainThread
    override fun onMenuChanged(historyState: HistoryState) {
        quickOptionList?.forEach {
            if (it is ToggleOption) {
                // Only the play/pause toggle can be enabled, and only while the video plays; every
                // other toggle is forced off, then invalidated so the list redraws it.
                it.enabled = it.id == OPTION_PLAY_PAUSE && videoState.isPlaying
                quickListAdapter.invalidateItem(it)
            }
        }
        updateTimeViews()
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        panelView.findViewById<HorizontalListView>(R.id.quickOptionList)?.also {
            // A new adapter replaces the field's default, so later invalidations in onMenuChanged
            // reach the adapter that is actually bound. If the list view is missing,
            // quickOptionList stays null and onMenuChanged skips the toggles.
            val myListAdapter = DataSourceListAdapter()
            quickListAdapter = myListAdapter
            quickOptionList = createQuickOptionList()
            myListAdapter.data = quickOptionList
            myListAdapter.setOnItemClickListener { item ->
                when ((item as? OptionItem)?.id) {
                    OPTION_PLAY_PAUSE -> {
                        if (videoState.isPlaying)
                            videoState.stopVideo()
                        else
                            videoState.startVideo()
                    }
                    OPTION_DELETE -> {
                        // The part is removed first, then accept is notified so the menu leaves
                        // this panel instead of staying on a deleted part.
                        videoComposition.removeCompositionPart(videoState.selectedPart)
                        menuState.notifyAcceptClicked()
                    }
                }
            }
            it.adapter = myListAdapter
        }
    }

    override fun onDetach() {
        // Cleared before the base detach runs, so the selection does not outlive the panel.
        videoState.selectedPart = null
        super.onDetach()
    }

    override fun onDetached() {
    }

    /**
     * Subclasses can override this to supply their own options, using the ids below.
     */
    protected open fun createQuickOptionList(): ArrayList<OptionItem> {
        return uiConfig.quickOptionListTrimView
    }

    @MainThread
    open fun updateTimeViews() {
        val part = videoState.selectedPart ?: return
        // Maps the global frame time into the part's internal time, subtracts the part's global
        // start, and bounds the result against 0 with butMin.
        val currentTime = butMin(part.getInternalPresentationTimeInNano(videoState.framePresentationTimeInNano) - part.globalStartInNano, 0)
        val maxDuration = part.globalEndInNano
        // Selected duration is the part's global end minus the trim start, bounded against 0 the
        // same way.
        val selectedDuration = butMin(maxDuration - trimSettings.startTimeInNanoseconds, 0)

        currentTimeTextView?.also { timeView ->
            val currentTimeSec = (currentTime / 1e9).toLong()
            val currentTimeMin = floor(currentTimeSec / 60f).toLong()
            // Worked example: 125e9 ns gives 125 s, floor(125 / 60) = 2 minutes, and 125 − 120 = 5
            // seconds left over.
            val pastSec = (currentTimeSec - currentTimeMin * 60f).toLong()
            timeView.text = timeView.resources.getString(R.string.vesdk_trim_current_time, currentTimeMin, pastSec)
        }

        durationTextView?.also { durationView ->
            val durationSec = (selectedDuration / 1e9).toLong()
            val durationMin = floor(durationSec / 60f).toLong()
            // Same minute/second split as the current time, applied to the selected duration.
            val durationSecRest = (durationSec - durationMin * 60f).toLong()
            durationView.text = durationView.resources.getString(R.string.vesdk_trim_duration, durationMin, durationSecRest)
        }
    }

    override fun createShowAnimator(panelView: View): Animator {
        // Fades in while sliding up from one panel height below to 0 over 300 ms. The `return`
        // inside `also` returns the set from the function.
        AnimatorSet().also {
            val animators = ArrayList<Animator>()
            animators.add(ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f))
            animators.add(ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f))
            it.playTogether(animators)
            it.addListener(SetHardwareAnimatedViews(panelView))
            it.duration = 300
            return it
        }
    }

    override fun createExitAnimator(panelView: View): Animator {
        // Mirror of the show animation, but it runs over 600 ms.
        AnimatorSet().also {
            val animators = ArrayList<Animator>()
            animators.add(ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f))
            animators.add(ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat()))
            it.playTogether(animators)
            it.addListener(SetHardwareAnimatedViews(panelView))
            it.duration = 600
            return it
        }
    }

    companion object {
        const val TOOL_ID = "imgly_tool_composition_trim"

        private val LAYOUT = R.layout.imgly_panel_tool_video_composition_trim

        /**
         * These ids are matched against OptionItem.id in the click handler and in onMenuChanged.
         */
        const val OPTION_PLAY_PAUSE = 2
        const val OPTION_DELETE = 3
    }
}
