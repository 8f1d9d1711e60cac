package ly.img.android.pesdk.kotlin_extension

/** The value, but at least the minimum. */
fun butMin(value: Long, minimum: Long) = if (value < minimum) minimum else value
