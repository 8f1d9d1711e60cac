/*
 * Runs the editor. onCreate sets the app context, builds the StateHandler and a VideoPlayer
 * listening on it, then inflates the layout. openPanel swaps the composer view for a tool panel in
 * the same parent, and closePanel swaps it back. Results of started activities are routed to
 * callbacks by request code.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import ly.img.android.PESDK
import ly.img.android.pesdk.backend.VideoPlayer
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.video_composition.R

/** The editor: holds the StateHandler and shows the composer, or the open tool panel in its place. */
class EditorActivity : Activity(), ImgLyContext {
  /**
   * Views whose context is this activity reach the StateHandler through this property.
   */
  override val activity get() = this
  lateinit var stateHandler: StateHandler
    private set
  private lateinit var composer: View
  private lateinit var root: ViewGroup
  /**
   * Null while the composer is shown.
   */
  private var panel: AbstractToolPanel? = null
  /**
   * Only counts up, so each pending request gets its own code.
   */
  private var requestCode = 0
  private val resultCallbacks = HashMap<Int, (resultCode: Int, data: Intent?) -> Unit>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Must run before any video metadata is read, because Uri.readMetadata takes its context from
    // PESDK.
    PESDK.application = applicationContext
    stateHandler = StateHandler(this)
    // The player is kept only by the listener it adds to the handler.
    VideoPlayer(stateHandler)
    setContentView(R.layout.imgly_activity_editor)
    composer = findViewById(R.id.composer)!!
    // Panels attach to this parent, and the composer returns to it.
    root = composer.parent as ViewGroup
  }

  fun openPanel(panel: AbstractToolPanel) {
    // The composer is removed rather than hidden, so it has no parent while a panel is open.
    root.removeView(composer)
    this.panel = panel
    panel.attach(root)
  }

  fun closePanel() {
    // With no panel open this returns early, so the composer is never added to a parent twice.
    panel?.detach() ?: return
    panel = null
    // Index 0 puts the composer before the panel view that is still animating out, so the panel is
    // drawn over it until it is removed.
    root.addView(composer, 0)
  }

  /** Starts the intent for a result and hands that result to the callback. */
  fun getActivityResult(intent: Intent, callback: (resultCode: Int, data: Intent?) -> Unit) {
    startActivityForResult(intent, ++requestCode)
    // The first request gets code 1, and the map key matches the code just passed.
    resultCallbacks[requestCode] = callback
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Removing the callback means it runs at most once; unknown codes are ignored.
    resultCallbacks.remove(requestCode)?.invoke(resultCode, data)
  }

  override fun onBackPressed() {
    // With a panel open, Back closes it through UiStateMenu instead of finishing the activity.
    if (panel != null) stateHandler[UiStateMenu::class].notifyAcceptClicked() else super.onBackPressed()
  }
}
