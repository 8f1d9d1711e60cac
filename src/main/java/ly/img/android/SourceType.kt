package ly.img.android

import android.media.MediaMetadataRetriever
import android.net.Uri
import ly.img.android.pesdk.backend.model.readMetadata

enum class SourceType {
  UNKNOWN, VIDEO;

  companion object {
    /** Detects the type with Android's media reader; a read that fails gives UNKNOWN. */
    fun detectTypeSafe(uri: Uri) = try {
      if (uri.readMetadata { extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) } == "yes") VIDEO else UNKNOWN
    } catch (e: Exception) {
      UNKNOWN
    }
  }
}
