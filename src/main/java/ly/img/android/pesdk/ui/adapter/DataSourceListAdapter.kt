/*
 * Feeds a RecyclerView from a list of DataSourceInterface items. Each item's layout resource is
 * its view type. Holders are built by reflection from the item's holder class. A click on a
 * selectable item moves the selection, rebinds the old and new items, and then reports the click
 * to the listener.
 */
package ly.img.android.pesdk.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder

class DataSourceListAdapter : RecyclerView.Adapter<DefaultViewHolder>() {
  var data: List<DataSourceInterface>? = null
    set(value) {
      field = value
      notifyDataSetChanged()
    }
  private var selected: DataSourceInterface? = null
  private var onItemClickListener: ((DataSourceInterface) -> Unit)? = null

  fun setOnItemClickListener(listener: ((DataSourceInterface) -> Unit)?) {
    onItemClickListener = listener
  }

  /** Binds the item again, in place. */
  fun invalidateItem(item: DataSourceInterface) = notifyItemChanged(data!!.indexOf(item), item)

  /**
   * An unset list shows no rows.
   */
  override fun getItemCount() = data?.size ?: 0

  /**
   * Items that share a layout share view types and so reuse each other's holders.
   */
  override fun getItemViewType(position: Int) = data!![position].layout

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
    // The holder class comes from the first item with this layout, and it needs a public
    // constructor that takes one View.
    val holder = data!!.first { it.layout == viewType }.viewHolderClass.getConstructor(View::class.java).newInstance(view)
    view.setOnClickListener {
      // Reads the position at click time, so it stays correct after the list changes.
      val item = data!![holder.bindingAdapterPosition]
      if (item.isSelectable) {
        // The old selection is rebound first so it loses its selected look.
        selected?.let(::invalidateItem)
        selected = item
        invalidateItem(item)
      }
      onItemClickListener?.invoke(item)
    }
    return holder
  }

  override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
    val item = data!![position]
    // Compares with equals against the last selectable item clicked.
    holder.itemView.isSelected = item == selected
    holder.bindData(item as? AbstractItem)
  }
}
