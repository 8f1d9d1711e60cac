package ly.img.android.pesdk.backend.model

/** A live read-only view: [wrap] of each element of [list], then [extraCount] items made by [extraItem]. */
class DelegateWrapperList<T, R>(
  private val list: List<T>, private val extraItem: () -> R, private val extraCount: Int, private val wrap: (T) -> R
) : AbstractList<R>() {
  override val size get() = list.size + extraCount

  override fun get(index: Int) = if (index < list.size) wrap(list[index]) else extraItem()
}
