package ly.img.android.pesdk.utils

/** Holds a value made on first use, until [destroy]. */
class SingletonReference<T>(private val create: () -> T) {
  private var instance: T? = null
  val value: T get() = instance ?: create().also { instance = it }

  fun destroy(release: T.() -> Unit) {
    instance?.release()
    instance = null
  }
}
