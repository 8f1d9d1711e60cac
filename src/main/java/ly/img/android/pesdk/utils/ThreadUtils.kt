package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.FutureTask

object ThreadUtils {
  /** Runs the block on the main thread and waits for it. */
  fun syncWithMainThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block()
    else FutureTask(block).also { Handler(Looper.getMainLooper()).post(it) }.get()
  }
}
