/*
 * Options are known by their id. A toggle also carries an enabled flag, which the holder shows as
 * activated.
 */
package ly.img.android.pesdk.ui.panels.item

import ly.img.android.pesdk.ui.video_composition.R

open class OptionItem(val id: Int, name: String) : AbstractItem(name) {
  override val layout get() = R.layout.imgly_list_item_option
}

class ToggleOption(id: Int, name: String) : OptionItem(id, name) {
  var enabled = false
}
