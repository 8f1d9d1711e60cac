package ly.img.android.pesdk.ui.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.ui.panels.item.AbstractItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.video_composition.R

/** Shows an item's name and image where its layout has views for them, and a toggle's state. */
open class DefaultViewHolder(v: View) : RecyclerView.ViewHolder(v) {
  open fun bindData(data: AbstractItem?) {
    itemView.findViewById<TextView>(R.id.label)?.text = data?.name
    itemView.findViewById<ImageView>(R.id.image)?.setImageBitmap(data?.image)
    itemView.isActivated = (data as? ToggleOption)?.enabled == true
  }
}
