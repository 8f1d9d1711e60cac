/*
 * Drives EditorActivity under Robolectric. The tests cover the composer list, adding from the
 * gallery, the trim panel, play/pause, delete, the time texts, drag reordering and timeline
 * placement. Test videos are content uris whose metadata and first frame are registered with
 * ShadowMediaMetadataRetriever, so VideoSource reads real durations and thumbnails. The main
 * looper only runs when idle is called.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.video_composition.R
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.ui.widgets.VideoComposerView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame
import org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/**
 * Seconds to nanoseconds: 30.nanos is 30_000_000_000.
 */
private val Int.nanos get() = this * 1_000_000_000L

@RunWith(RobolectricTestRunner::class)
class EditorActivityTest {
  private lateinit var activity: EditorActivity
  private lateinit var composer: VideoComposerView
  /**
   * Read anew each time, so it follows the activity from the latest start call.
   */
  private val videos get() = activity.stateHandler[VideoCompositionSettings::class].videos
  private val videoState get() = activity.stateHandler[VideoState::class]
  /**
   * Has no registered metadata, so it does not read as a video.
   */
  private val text = Uri.parse("content://media/text")

  /**
   * Advances the main looper clock and runs the tasks that come due; 0 runs only those due now.
   */
  private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

  private fun video(name: String, seconds: Int) = Uri.parse("content://media/$name").also {
    val source = DataSource.toDataSource(getApplication(), it)
    addMetadata(source, METADATA_KEY_HAS_VIDEO, "yes")
    // Duration in milliseconds: 30 s registers "30000", which VideoSource multiplies into
    // nanoseconds.
    addMetadata(source, METADATA_KEY_DURATION, "${seconds * 1000}")
    // A 4×4 frame at time 0 becomes the part's thumbnail.
    addFrame(source, 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
  }

  /** Starts the editor with videos of these lengths in the composition. */
  private fun start(vararg seconds: Int) {
    // Only created at first: onCreate has set the app context that metadata reading needs, and the
    // videos are added before the activity starts and shows.
    val controller = Robolectric.buildActivity(EditorActivity::class.java).create()
    activity = controller.get()
    seconds.forEachIndexed { i, length -> videos.add(VideoPart(video("part$i", length))) }
    controller.start().resume().visible()
    idle()
    // Looked up after idling, once the layout has run.
    composer = activity.findViewById(R.id.composer)!!
  }

  /**
   * Fails the test if no row is laid out at that position.
   */
  private fun item(position: Int) = composer.findViewHolderForAdapterPosition(position)!!.itemView

  /**
   * Positions follow UiConfigComposition: 0 is play/pause, 1 is delete.
   */
  private fun option(position: Int) = activity.findViewById<HorizontalListView>(R.id.quickOptionList)!!
    .findViewHolderForAdapterPosition(position)!!.itemView

  /** The composer's items as shown: each video's part, and "add" for the add button. */
  private fun shownItems() = (0 until composer.childCount).map {
    (composer.getChildViewHolder(composer.getChildAt(it)) as VideoComposerView.VideoItemViewHolder).data?.video ?: "add"
  }

  private fun click(view: android.view.View, millis: Long = 0) {
    view.performClick()
    idle(millis)
  }

  private fun pick(result: Intent) = shadowOf(activity).run {
    // Answers the intent the editor started, with RESULT_OK; onActivityResult finds the callback
    // by request code.
    receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
    idle()
  }

  /**
   * The current playback time text, then the duration text.
   */
  private fun timeTexts() = listOf(R.id.currentTime, R.id.duration).map { activity.findViewById<TextView>(it)!!.text.toString() }

  @Test
  fun startShowsOneItemPerVideoThenTheAddButton() {
    start()
    assertEquals(listOf("add"), shownItems())
    // A second start builds a new activity; the expected list is each part followed by the string
    // "add".
    start(30, 40)
    assertEquals(videos + "add", shownItems())
  }

  @Test
  fun addButtonAddsTheVideosPickedInTheGallery() {
    start(30)
    // With one video, position 1 is the add button.
    click(item(1))
    pick(Intent().apply {
      // The clip holds a 10 s video, the text uri and a 20 s video; only the two videos are
      // expected to be added.
      clipData = ClipData.newRawUri("", video("a", 10)).apply {
        addItem(ClipData.Item(text))
        addItem(ClipData.Item(video("b", 20)))
      }
    })
    // The ends add up: 30, 30 + 10 = 40, 40 + 20 = 60 s.
    assertEquals(listOf(30.nanos, 40.nanos, 60.nanos), videos.map { it.globalEndInNano })
    assertEquals(videos + "add", shownItems())
    // The new row shows the thumbnail from the registered frame.
    assertNotNull(item(2).findViewById<ImageView>(R.id.image)!!.drawable)
  }

  @Test
  fun addButtonToastsANonVideoAndAMissingGallery() {
    start()
    click(item(0))
    // A single data uri with no clip data; the text uri is not a video, so the expected result is
    // a toast.
    pick(Intent().setData(text))
    assertEquals(activity.getString(R.string.imgly_unknown_source_from_gallery), ShadowToast.getTextOfLatestToast())
    assertTrue(videos.isEmpty())
    // From here on, an intent that no activity resolves fails, so the next tap finds no gallery.
    shadowOf(getApplication()).checkActivities(true)
    click(item(0))
    assertEquals(activity.getString(R.string.imgly_no_gallery_found), ShadowToast.getTextOfLatestToast())
  }

  @Test
  fun tappingAVideoOpensItsTrimPanelAndBackBringsTheComposer() {
    start(30, 40)
    // Position 1 is the second video.
    click(item(1))
    assertEquals(videos[1], videoState.selectedPart)
    assertEquals(videos[1], activity.findViewById<TrimSlider>(R.id.trimSlider)!!.selectedVideo)
    // While the panel is open, the composer has no parent.
    assertNull(composer.parent)
    activity.onBackPressed()
    // Gives the exit animation time to end and remove the panel view.
    idle(1000)
    assertNull(videoState.selectedPart)
    assertNull(activity.findViewById(R.id.trimSlider))
    assertEquals(videos + "add", shownItems())
  }

  @Test
  fun playPauseTogglesPlayback() {
    start(30)
    click(item(0))
    // One second for playback to move the frame time forward.
    click(option(0), 1000)
    // An enabled toggle shows as activated.
    assertTrue(videoState.isPlaying && option(0).isActivated && videoState.framePresentationTimeInNano > 0)
    click(option(0))
    assertFalse(videoState.isPlaying || option(0).isActivated)
  }

  @Test
  fun deleteRemovesTheSelectedVideo() {
    start(30, 40, 50)
    // Takes a copy, so the deletion does not change these names.
    val (first, _, last) = videos.toList()
    click(item(1))
    // Position 1 is delete.
    click(option(1), 1000)
    assertEquals(listOf(first, last), videos)
    // The last part now starts right after the 30 s first part.
    assertEquals(30.nanos, last.globalStartInNano)
    assertEquals(videos + "add", shownItems())
  }

  @Test
  fun timeTextsFollowPlaybackAndTrim() {
    // Parts run from 0 to 65 s and from 65 to 95 s.
    start(65, 30)
    videoState.framePresentationTimeInNano = 70.nanos
    click(item(1))
    // 70 − 65 = 5 s into the selected part; with a trim start of 0, the duration reads the full 95
    // s.
    assertEquals(listOf("0:05", "1:35"), timeTexts())
    videoState.framePresentationTimeInNano = 75.nanos
    // 75 − 65 = 10 s.
    assertEquals("0:10", timeTexts()[0])
    val slider = activity.findViewById<TrimSlider>(R.id.trimSlider)!!
    listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE).forEach {
      slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, slider.width / 2f, 1f, 0))
    }
    // 65 + 30 × 0.5 = 80 s.
    assertEquals(80.nanos, activity.stateHandler[TrimSettings::class].startTimeInNanoseconds)
    // 95 s minus the 80 s trim start.
    assertEquals("0:15", timeTexts()[1])
  }

  @Test
  fun longPressAndDragReordersTheVideos() {
    start(10, 20, 30)
    val (first, second, third) = videos.toList()
    // One row width serves as the unit of the drag positions.
    val size = item(0).width.toFloat()
    // Every event shares one down time. In the loop, action 0 is ACTION_DOWN and 2 is ACTION_MOVE,
    // at 0.5, 1.6, 2.6 and 3.6 row widths.
    val time = SystemClock.uptimeMillis()
    // A long press on the first video, a drag over the next two and on over the add button, which never moves
    listOf(0.5f, 1.6f, 2.6f, 3.6f).forEachIndexed { i, x ->
      composer.dispatchTouchEvent(MotionEvent.obtain(time, time, if (i == 0) 0 else 2, x * size, size / 2, 0))
      // Long enough for the long press to start the drag, and for each move to settle.
      idle(1000)
    }
    composer.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 3.6f * size, size / 2, 0))
    idle(1000)
    // The first part moved past the other two; the add button stays last.
    assertEquals(listOf(second, third, first), videos)
    // Starts add up: 0, then 20, then 20 + 30 = 50 s.
    assertEquals(listOf(0L, 20.nanos, 50.nanos), videos.map { it.globalStartInNano })
    assertEquals(videos + "add", shownItems())
  }

  @Test
  fun partsTakeTheirPlaceOnTheTimelineAndHoldTimesInsideIt() {
    start(10, 20)
    val second = videos[1]
    // The second part follows the 10 s first part, so it spans 10 to 30 s.
    assertEquals(listOf(10.nanos, 30.nanos), listOf(second.globalStartInNano, second.globalEndInNano))
    // 5 s clamps up to 10 and 40 s down to 30; the bounds and 25 s stay as they are.
    assertEquals(listOf(10, 10, 25, 30, 30).map { it.nanos },
      listOf(5, 10, 25, 30, 40).map { second.getInternalPresentationTimeInNano(it.nanos) })
  }
}
