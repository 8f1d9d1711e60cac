/*
 * Base of list items: a name and an image that DefaultViewHolder shows.
 */
package ly.img.android.pesdk.ui.panels.item

import android.graphics.Bitmap
import ly.img.android.pesdk.ui.adapter.DataSourceInterface

abstract class AbstractItem(val name: String?, val image: Bitmap? = null) : DataSourceInterface
