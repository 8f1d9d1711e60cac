/*
 * Opens and closes tool panels through the StateHandler's activity. openSubTool builds a new panel
 * from the factory registered under the id; an unknown id makes getValue throw.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateObservable
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel

class UiStateMenu : StateObservable() {
  /** Shows the tool registered under the id. */
  fun openSubTool(id: String) = stateHandler.activity.openPanel(TOOLS.getValue(id)(stateHandler))

  /** Closes the open tool. */
  fun notifyAcceptClicked() = stateHandler.activity.closePanel()

  companion object {
    // Maps each tool id to a constructor that takes the handler.
    val TOOLS = mapOf<String, (StateHandler) -> AbstractToolPanel>(
      VideoCompositionTrimToolPanel.TOOL_ID to ::VideoCompositionTrimToolPanel
    )
  }
}
