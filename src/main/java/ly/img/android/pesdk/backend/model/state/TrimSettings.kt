package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.Settings

class TrimSettings : Settings<TrimSettings>() {
  /** The trim start on the composition's timeline. */
  var startTimeInNanoseconds by changing(0L)
}
