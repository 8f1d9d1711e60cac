/*
 * Holds the trim tool's quick options in display order: play/pause at position 0 and delete at
 * position 1.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.StateObservable
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption

class UiConfigComposition : StateObservable() {
  val quickOptionListTrimView = arrayListOf(
    ToggleOption(VideoCompositionTrimToolPanel.OPTION_PLAY_PAUSE, "Play/Pause"),
    OptionItem(VideoCompositionTrimToolPanel.OPTION_DELETE, "Delete")
  )
}
