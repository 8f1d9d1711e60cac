// Stand-in for the video renderer: it shows no frames, it only moves the playback time on the main
// thread while the video plays, and stops at the composition's end.
package ly.img.android.pesdk.backend

import android.os.Handler
import android.os.Looper
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

class VideoPlayer(private val stateHandler: StateHandler) : Runnable {
  private val handler = Handler(Looper.getMainLooper())
  private val videoState = stateHandler[VideoState::class]

  init {
    stateHandler.listeners += {
      handler.removeCallbacks(this)
      if (videoState.isPlaying) handler.postDelayed(this, FRAME_MILLIS)
    }
  }

  override fun run() {
    val end = stateHandler[VideoCompositionSettings::class].videos.lastOrNull()?.globalEndInNano ?: 0L
    val time = videoState.framePresentationTimeInNano + FRAME_MILLIS * 1_000_000
    videoState.framePresentationTimeInNano = minOf(time, end)
    if (time >= end) videoState.stopVideo()
  }

  companion object {
    const val FRAME_MILLIS = 40L
  }
}
