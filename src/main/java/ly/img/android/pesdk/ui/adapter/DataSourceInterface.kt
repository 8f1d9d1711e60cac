package ly.img.android.pesdk.ui.adapter

import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder

/** An item of a [DataSourceListAdapter]: its holder is made from [layout] and [viewHolderClass]. */
interface DataSourceInterface {
  val layout: Int
  val viewHolderClass: Class<out DefaultViewHolder> get() = DefaultViewHolder::class.java
  val isSelectable: Boolean get() = false
}
