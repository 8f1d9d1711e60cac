package ly.img.android.pesdk.ui.activity

/** The views' context: the editor activity that shows them. */
interface ImgLyContext {
  val activity: EditorActivity
}
