package ly.img.android

import android.content.Context

object PESDK {
  /** Set when the editor starts. */
  lateinit var application: Context

  fun getAppContext() = application
}
