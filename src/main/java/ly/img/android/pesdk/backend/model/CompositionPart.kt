package ly.img.android.pesdk.backend.model

/** A part of the composition; its place on the timeline follows from the durations of the parts before it. */
abstract class CompositionPart(val videoSource: VideoSource) {
  var globalStartInNano = 0L
    internal set
  val globalEndInNano get() = globalStartInNano + videoSource.durationInNano

  /** The global time, held inside this part's range. */
  fun getInternalPresentationTimeInNano(globalNano: Long) = globalNano.coerceIn(globalStartInNano, globalEndInNano)
}
