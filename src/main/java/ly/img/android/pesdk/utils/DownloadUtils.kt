package ly.img.android.pesdk.utils

import android.net.Uri
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import java.io.File
import java.net.URL

object DownloadUtils {
  /** Downloads an http(s) uri into the cache folder and gives that file's uri, or null when it fails; other uris stay. */
  fun downloadIfNeeded(stateHandler: StateHandler, uri: Uri): Uri? {
    if (uri.scheme != "http" && uri.scheme != "https") return uri
    return try {
      val file = File.createTempFile("download", uri.lastPathSegment ?: "", stateHandler.activity.cacheDir)
      URL(uri.toString()).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
      Uri.fromFile(file)
    } catch (e: Exception) {
      null
    }
  }
}
