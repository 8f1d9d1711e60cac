/*
 * A RecyclerView laid out horizontally that reaches the StateHandler through its EditorActivity
 * context. It reports each window attach and detach to the onAttachedToUI and onDetachedFromUI
 * hooks. The file also builds Parcelable creators from a read function.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateObservable
import ly.img.android.pesdk.ui.activity.ImgLyContext

/** A horizontal list in the editor; it tells its subclasses when it joins or leaves the UI. */
open class HorizontalListView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
  /**
   * Looked up on every read. It throws ClassCastException if the context is not an ImgLyContext.
   */
  val stateHandler: StateHandler get() = (context as ImgLyContext).activity.stateHandler

  init {
    layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
  }

  /**
   * Lazy, so the lookup waits until first use. Reified, so T's class is known at run time.
   */
  inline fun <reified T : StateObservable> stateHandlerResolve() = lazy { stateHandler[T::class] }

  open fun onAttachedToUI(stateHandler: StateHandler?) {}

  open fun onDetachedFromUI(stateHandler: StateHandler?) {}

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Runs on each attach to a window, so subclasses may see it more than once.
    onAttachedToUI(stateHandler)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    onDetachedFromUI(stateHandler)
  }

  /** The list's holders are the adapter's own: nothing wraps them. */
  fun ViewHolder.unwrapViewHolder() = this
}

/**
 * newArray returns an array filled with nulls. T must be reified for arrayOfNulls.
 */
inline fun <reified T> parcelableCreator(crossinline create: (Parcel) -> T) = object : Parcelable.Creator<T> {
  override fun createFromParcel(source: Parcel) = create(source)
  override fun newArray(size: Int) = arrayOfNulls<T>(size)
}
