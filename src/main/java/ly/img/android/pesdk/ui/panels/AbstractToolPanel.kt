/*
 * Base for editor tool panels. attach inflates the layout, calls preAttach, adds the view, calls
 * onAttached, starts listening, runs onMenuChanged once and starts the show animation. detach
 * stops listening, calls onDetach, and removes the view when the exit animation ends, then calls
 * onDetached.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** A tool panel that the editor shows; while attached it hears each state change in [onMenuChanged]. */
abstract class AbstractToolPanel(protected val stateHandler: StateHandler) {
  /**
   * Kept in a field so the same lambda instance can be removed in detach; a new lambda would not
   * match it.
   */
  private val stateListener = { onMenuChanged(stateHandler[HistoryState::class]) }

  open fun isCancelable() = true
  abstract fun feature(): Feature
  abstract fun getHistorySettings(): Array<Class<out Settings<*>>>
  abstract fun getLayoutResource(): Int
  abstract fun createShowAnimator(panelView: View): Animator
  abstract fun createExitAnimator(panelView: View): Animator
  open fun preAttach(context: Context?, view: View) {}
  open fun onAttached(context: Context, panelView: View) {}
  open fun onMenuChanged(historyState: HistoryState) {}
  open fun onDetach() {}
  open fun onDetached() {}

  private var panelView: View? = null

  fun attach(parent: ViewGroup) {
    val view = LayoutInflater.from(parent.context).inflate(getLayoutResource(), parent, false)
    panelView = view
    preAttach(parent.context, view)
    parent.addView(view)
    onAttached(parent.context, view)
    stateHandler.listeners += stateListener
    // Runs once right away so the panel reflects the current state before any change.
    stateListener()
    createShowAnimator(view).start()
  }

  fun detach() {
    stateHandler.listeners -= stateListener
    onDetach()
    // If attach never ran, detach only unregisters and calls onDetach.
    val view = panelView ?: return
    createExitAnimator(view).apply {
      addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          (view.parent as ViewGroup).removeView(view)
          onDetached()
        }
      })
    }.start()
  }
}
