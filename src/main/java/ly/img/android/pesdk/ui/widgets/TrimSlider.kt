/*
 * Draws the selected part's length across the full width and highlights from the trim start to the
 * end. A touch maps its x fraction into the part's global range and writes the trim start to
 * TrimSettings. Drawing clamps that start into the part, so a start outside it draws at either
 * edge.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import ly.img.android.pesdk.backend.model.CompositionPart
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.ui.activity.ImgLyContext

/** Shows the selected video's range from the trim start; a drag sets the trim start inside that range. */
class TrimSlider(context: Context, attrs: AttributeSet?) : View(context, attrs) {
  /**
   * Resolved at construction, so the view must be inflated with an EditorActivity whose
   * stateHandler is already set.
   */
  private val trimSettings = (context as ImgLyContext).activity.stateHandler[TrimSettings::class]
  /**
   * 14 scaled by screen density.
   */
  private val paint = Paint().apply { textSize = 14 * resources.displayMetrics.density }
  var selectedVideo: CompositionPart? = null

  /** The slider then also writes the trim start as m:ss. */
  var advancedInformationMode = false

  override fun onTouchEvent(event: MotionEvent): Boolean {
    val part = selectedVideo ?: return false
    // Example: x at half the width gives 0.5. For a part spanning 65 to 95 s, that is 65 + 30 ×
    // 0.5 = 80 s.
    val fraction = (event.x / width).coerceIn(0f, 1f).toDouble()
    trimSettings.startTimeInNanoseconds =
      part.globalStartInNano + ((part.globalEndInNano - part.globalStartInNano) * fraction).toLong()
    invalidate()
    // Returning true keeps the move events of the gesture coming. With no part selected, the touch
    // passes on.
    return true
  }

  override fun onDraw(canvas: Canvas) {
    val part = selectedVideo ?: return
    // Relative to the part: a trim start of 80 s in a part running 65 to 95 s gives 15 s.
    val trimStart = part.getInternalPresentationTimeInNano(trimSettings.startTimeInNanoseconds) - part.globalStartInNano
    // 15 of 30 s puts x at half the width.
    val x = width * trimStart.toFloat() / (part.globalEndInNano - part.globalStartInNano)
    paint.color = Color.DKGRAY
    canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    paint.color = Color.rgb(0x1E, 0x88, 0xE5)
    canvas.drawRect(x, 0f, width.toFloat(), height.toFloat(), paint)
    if (advancedInformationMode) {
      // Integer division drops the fraction: 75 s becomes "1:15".
      val seconds = trimStart / 1_000_000_000
      paint.color = Color.WHITE
      // Drawn half the text size in from the left and bottom edges.
      canvas.drawText("%d:%02d".format(seconds / 60, seconds % 60), paint.textSize / 2, height - paint.textSize / 2, paint)
    }
  }
}
