package ly.img.android.pesdk.backend.model.state.manager

/** Base of the settings classes. */
abstract class Settings<T : Settings<T>> : StateObservable()
