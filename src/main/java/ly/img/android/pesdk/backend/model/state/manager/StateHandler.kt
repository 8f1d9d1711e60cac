package ly.img.android.pesdk.backend.model.state.manager

import ly.img.android.pesdk.ui.activity.EditorActivity
import kotlin.properties.Delegates
import kotlin.reflect.KClass

/** Holds the editor's one instance of each state class, made on first use, and tells listeners of each change. */
class StateHandler(val activity: EditorActivity) {
  private val states = HashMap<KClass<*>, StateObservable>()
  val listeners = ArrayList<() -> Unit>()

  @Suppress("UNCHECKED_CAST")
  operator fun <T : StateObservable> get(type: KClass<T>) =
    states.getOrPut(type) { type.java.getConstructor().newInstance().also { it.stateHandler = this } } as T

  fun notifyChanged() = listeners.toList().forEach { it() }
}

open class StateObservable {
  lateinit var stateHandler: StateHandler

  /** A property that tells the listeners when it is set. */
  protected fun <T> changing(initial: T) = Delegates.observable(initial) { _, _, _ -> stateHandler.notifyChanged() }
}
