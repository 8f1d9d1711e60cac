/*
 * Shows a composition's videos as a horizontal strip of thumbnails ending in an add button. It
 * lets the user add, select and reorder videos. The adapter is built after attachment from the
 * settings' video list. A tap on the add item opens the video library or falls back to a gallery
 * picker, whose picks are appended to that list. A tap on a video makes it the selected part and
 * opens the trim tool. Dragging is handled by an ItemTouchHelper whose callback only moves rows on
 * screen until the drag ends, then commits the move to the settings.
 */
package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.DragEvent
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.PESDK
import ly.img.android.SourceType
import ly.img.android.pesdk.backend.model.CompositionPart
import ly.img.android.pesdk.backend.model.DelegateWrapperList
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.ImgLyContext
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel
import ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.video_composition.R
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder
import ly.img.android.pesdk.utils.DownloadUtils
import ly.img.android.pesdk.utils.SingletonReference
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Subclasses override onAttachedToUI and onDetachedFromUI to hook into the state handler's
 * lifetime; the three state properties below resolve through that handler.
 */
open class VideoComposerView @JvmOverloads @Keep constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HorizontalListView(context, attrs, defStyleAttr) {
  private val menuState: UiStateMenu by stateHandlerResolve()
  private val videoState: VideoState by stateHandlerResolve()
  internal val videoCompositionSettings: VideoCompositionSettings by stateHandlerResolve()

  internal var listAdapter = DataSourceListAdapter()
  /**
   * Creating the value builds the helper and attaches it right away, and onDetachedFromUI destroys
   * it by detaching it. So drag support exists only between attach and detach.
   */
  private var itemTouchHelper = SingletonReference {
    ItemTouchHelper(TouchCallback()).also {
      it.attachToRecyclerView(this)
    }
  }

  override fun onAttachedToUI(stateHandler: StateHandler?) {
    super.onAttachedToUI(stateHandler)
    // The adapter setup is posted to run later on the view's message queue instead of inside the
    // attach callback.
    post {
      // Set the current data source to the RecyclerView

      setListAdapter(
        DelegateWrapperList(
          videoCompositionSettings.videos,
          { VideoAddItem() },
          1,
          { VideoItem(it) }
        )
      )

      // Attach the RecyclerView to the ItemTouchHelper
      itemTouchHelper.value.attachToRecyclerView(this)
      itemAnimator = DefaultItemAnimator()
    }
  }

  /**
   * Replaces listAdapter as a whole, so the touch callback and the picker result always refresh
   * the adapter installed last.
   */
  private fun setListAdapter(data: List<DataSourceInterface>) {
    listAdapter = DataSourceListAdapter().also {
      it.data = data
      adapter = it
      it.setOnItemClickListener { item ->
        when (item) {
          is VideoAddItem -> {
            addVideoAction()
          }
          is VideoItem -> {
            // Selecting the part before opening the trim tool lets that panel read which video to
            // edit from VideoState.
            videoState.selectedPart = item.video
            menuState.openSubTool(VideoCompositionTrimToolPanel.TOOL_ID)
          }
        }
      }
    }
  }

  /**
   * Returns false when the library panel does not open or its classes are missing at runtime,
   * which sends addVideoAction to the gallery picker.
   */
  fun tryToOpenLibrary(): Boolean {
    return try {
      VideoLibraryToolPanel.openIfEnabled(stateHandler)
    } catch (e: NoClassDefFoundError) {
      // Fail silently if any library feature is not present
      false
    }
  }

  /**
   * Opens the video library if available, otherwise lets the user pick videos from the gallery.
   */
  @SuppressLint("NotifyDataSetChanged")
  protected fun addVideoAction() {
    if (!tryToOpenLibrary()) {
      // Create the Intent for the video gallery.
      val activity = (context as ImgLyContext).activity
      val i = Intent(Intent.ACTION_PICK)
      i.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*")

      val mimeTypes = arrayOf("video/*")
      i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
      i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

      try {
        // Pass in the created intent to the activity
        activity.getActivityResult(i) { resultCode, data ->
          if (data == null) return@getActivityResult
          // A cancelled pick gives a non-OK result code and adds nothing.
          if (resultCode == Activity.RESULT_OK) {

            val newVideoParts = ArrayList<VideoPart>()

            val clipData = data.clipData
            // When several items are picked, the URIs arrive in clipData and data.data is not
            // used. In this branch, a URI that is not detected as video is skipped with no
            // message.
            if (clipData != null) {
              for (x in 0 until clipData.itemCount) {
                clipData.getItemAt(x).uri?.let { DownloadUtils.downloadIfNeeded(stateHandler, it) }
                  ?.takeIf { SourceType.detectTypeSafe(it) == SourceType.VIDEO }
                  ?.let { uri ->
                    newVideoParts.add(VideoPart(uri))
                  }
              }
            } else {
              // A single pick arrives in data.data. Here, a missing or non-video URI shows the
              // unknown-source toast instead.
              data.data?.let { DownloadUtils.downloadIfNeeded(stateHandler, it) }
                ?.takeIf { SourceType.detectTypeSafe(it) == SourceType.VIDEO }
                ?.let { uri ->
                  newVideoParts.add(VideoPart(uri))
                }
                ?: run {
                  Toast.makeText(
                    PESDK.getAppContext(),
                    R.string.imgly_unknown_source_from_gallery,
                    Toast.LENGTH_LONG
                  ).show()
                }
            }

            // The settings list change and the adapter refresh are run on the main thread, because
            // the list backs the adapter shown on screen.
            ThreadUtils.syncWithMainThread {
              videoCompositionSettings.videos.addAll(newVideoParts)
              listAdapter.notifyDataSetChanged()
            }
          }
        }
      } catch (exception: ActivityNotFoundException) {
        Toast.makeText(PESDK.getAppContext(), R.string.imgly_no_gallery_found, Toast.LENGTH_LONG).show()
      }
    }
  }

  override fun onDetachedFromUI(stateHandler: StateHandler?) {
    super.onDetachedFromUI(stateHandler)

    // Detaching the helper stops touch handling on this view, and clearing the click listener
    // unhooks the item click handling set up in setListAdapter.
    itemTouchHelper.destroy { attachToRecyclerView(null) }
    listAdapter.setOnItemClickListener(null)
  }

  override fun onDragEvent(event: DragEvent): Boolean {
    return super.onDragEvent(event)
  }

  @Keep
  class VideoItem(val video: CompositionPart) : AbstractItem(null, video.videoSource.getThumbnailImageSource()) {
    override val layout: Int get() = R.layout.imgly_list_item_video_thump

    override val isSelectable: Boolean get() = true
    override fun hashCode(): Int {
      return video.hashCode()
    }

    /**
     * Two items are equal when their parts share the same video source, whichever CompositionPart
     * object holds it.
     */
    override fun equals(other: Any?) = video.videoSource == (other as? VideoItem)?.video?.videoSource

    override val viewHolderClass: Class<VideoItemViewHolder> get() = VideoItemViewHolder::class.java

    override fun toString(): String {
      return name ?: "unknown"
    }

    companion object {
      @JvmField
      val CREATOR = parcelableCreator<VideoItem> { TODO() }
    }
  }

  @Keep
  class VideoAddItem : AbstractItem("Video1") {
    override val layout: Int get() = R.layout.imgly_list_item_video_add

    /**
     * Every VideoAddItem has hash 0 and equals any other instance of the same class, so all add
     * items compare equal.
     */
    override val isSelectable: Boolean get() = false
    override fun hashCode(): Int = 0
    override fun equals(other: Any?): Boolean = this::class == other?.let { it::class }
    /**
     * The add item uses the same holder class as the videos. Its holder's data stays null, and the
     * touch callback relies on that null to ignore it.
     */
    override val viewHolderClass: Class<VideoItemViewHolder> get() = VideoItemViewHolder::class.java

    companion object {
      @JvmField
      val CREATOR = parcelableCreator { VideoAddItem() }
    }
  }

  @Keep
  class VideoItemViewHolder(v: View) : DefaultViewHolder(v) {
    var data: VideoItem? = null
    override fun bindData(data: AbstractItem?) {
      super.bindData(data)
      // The safe cast leaves data null for any item that is not a VideoItem.
      this.data = data as? VideoItem
    }

  }

  @Keep
  inner class TouchCallback : ItemTouchHelper.SimpleCallback(
    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.START or ItemTouchHelper.END,
    0
  ) {
    /**
     * Set by onMove when a row is actually moved; clearView treats null as no reorder having
     * happened.
     */
    private var latestTarget: RecyclerView.ViewHolder? = null

    fun startDrag(viewHolder: RecyclerView.ViewHolder) {
      latestTarget = null
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
      super.clearView(recyclerView, viewHolder)
      // Runs when the drag ends. Without a recorded target the drop changes nothing in the
      // settings.
      val target = latestTarget ?: return

      val finalPosition = viewHolder.adapterPosition
      // Do not move around the add button
      if (finalPosition <= listAdapter.itemCount - 2) {
        val fromViewHolder =
          viewHolder.unwrapViewHolder() as? VideoItemViewHolder
        val targetViewHolder = target.unwrapViewHolder() as? VideoItemViewHolder
        if (fromViewHolder != null && targetViewHolder != null) {
          videoCompositionSettings.readVideoList {
            fromViewHolder.data?.video?.let { videoPart ->
              videoCompositionSettings.moveCompositionParts(videoPart, finalPosition)
              listAdapter.notifyDataSetChanged()
            }

          }
        }
      }
      latestTarget = null
    }

    override fun onMove(
      recyclerView: RecyclerView,
      viewHolder: RecyclerView.ViewHolder,
      target: RecyclerView.ViewHolder
    ): Boolean {
      val startPosition = viewHolder.adapterPosition
      val targetPosition = target.adapterPosition

      // Do not move around the add button
      return if (startPosition <= listAdapter.itemCount - 2
        && targetPosition <= listAdapter.itemCount - 2) {
        val fromViewHolder =
          viewHolder.unwrapViewHolder() as? VideoItemViewHolder
        val targetViewHolder = target.unwrapViewHolder() as? VideoItemViewHolder

        if (fromViewHolder == null
          || targetViewHolder == null) {
          cancelLongPress()
          false
        } else {
          latestTarget = target
          // Only the displayed rows move here; the composition order is updated once in clearView.
          listAdapter.notifyItemMoved(startPosition, targetPosition)
          true
        }
      } else {
        // Refusing the move and cancelling the long press keeps the add button fixed in last
        // place.
        cancelLongPress()
        false
      }
    }

    override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
      // Do not move around the add button
      return if (viewHolder.adapterPosition <= listAdapter.itemCount - 2) {
        super.getDragDirs(recyclerView, viewHolder)
      } else {
        // Returning 0 drag directions makes the add button impossible to pick up.
        0
      }
    }

    override fun interpolateOutOfBoundsScroll(
      recyclerView: RecyclerView, viewSize: Int, viewSizeOutOfBounds: Int,
      totalSize: Int, msSinceStartScroll: Long
    ): Int {
      // Edge autoscroll speed is a tenth of the overshoot. With integer division, 57 px out gives
      // 5 px, -35 px gives -3 px, and under 10 px gives 0.
      return (viewSizeOutOfBounds / 10)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }
  }
}
