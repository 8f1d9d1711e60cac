package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.CompositionPart
import ly.img.android.pesdk.backend.model.state.manager.StateObservable

class VideoState : StateObservable() {
  var selectedPart by changing<CompositionPart?>(null)
  var isPlaying by changing(false)
    private set

  /** The global time of the frame shown; the player sets it. */
  var framePresentationTimeInNano by changing(0L)

  fun startVideo() {
    isPlaying = true
  }

  fun stopVideo() {
    isPlaying = false
  }
}
