package ly.img.android.pesdk.backend.model

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import ly.img.android.PESDK

class VideoPart(uri: Uri) : CompositionPart(VideoSource(uri))

/** A video file, equal for the same uri; its duration and thumbnail are read once. */
data class VideoSource(val uri: Uri) {
  val durationInNano = uri.readMetadata { extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) }
    ?.toLong()?.times(1_000_000) ?: 0L
  private val thumbnail: Bitmap? = uri.readMetadata { getFrameAtTime(0) }

  fun getThumbnailImageSource() = thumbnail
}

fun <T> Uri.readMetadata(read: MediaMetadataRetriever.() -> T) = MediaMetadataRetriever().use {
  it.setDataSource(PESDK.getAppContext(), this)
  it.read()
}
