// Stand-in for the optional video-library module, which this project doesn't hold: it is never enabled.
package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.state.manager.StateHandler

object VideoLibraryToolPanel {
  fun openIfEnabled(stateHandler: StateHandler) = false
}
