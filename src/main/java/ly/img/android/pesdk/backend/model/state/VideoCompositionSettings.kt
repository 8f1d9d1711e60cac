/*
 * Holds the composition's ordered parts. Every insert, removal or replacement made through the
 * list places all parts anew, end to end, and notifies the StateHandler's listeners. A move is a
 * removal followed by an insert, so it notifies twice.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.CompositionPart
import ly.img.android.pesdk.backend.model.state.manager.Settings

class VideoCompositionSettings : Settings<VideoCompositionSettings>() {
  /** The composition's parts in order; each change places them anew on the timeline. */
  val videos: MutableList<CompositionPart> = object : AbstractMutableList<CompositionPart>() {
    private val list = ArrayList<CompositionPart>()
    override val size get() = list.size
    override fun get(index: Int) = list[index]
    override fun add(index: Int, element: CompositionPart) = list.add(index, element).also { onVideosChanged() }
    override fun removeAt(index: Int) = list.removeAt(index).also { onVideosChanged() }
    override fun set(index: Int, element: CompositionPart) = list.set(index, element).also { onVideosChanged() }
  }

  /**
   * Example: parts of 10, 20 and 30 s get starts of 0, 10 and 30 s. The stateHandler must already
   * be set, as it is for instances made by StateHandler.get.
   */
  private fun onVideosChanged() {
    var start = 0L
    videos.forEach {
      it.globalStartInNano = start
      start = it.globalEndInNano
    }
    stateHandler.notifyChanged()
  }

  fun removeCompositionPart(part: CompositionPart?) {
    // A null part returns early. A part that is not in the list changes nothing and sends no
    // notification.
    videos.remove(part ?: return)
  }

  fun moveCompositionParts(part: CompositionPart, index: Int) {
    videos.remove(part)
    // The index counts positions after the removal. A part that was not in the list is still
    // inserted.
    videos.add(index, part)
  }

  /** Runs the block while holding the list. */
  fun readVideoList(block: () -> Unit) = synchronized(videos) { block() }
}
