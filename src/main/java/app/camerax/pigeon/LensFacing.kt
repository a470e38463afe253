package app.camerax.pigeon

/** The lens facing that a `CameraSelector` is created with. */
enum class LensFacing {
  FRONT,
  BACK,
  EXTERNAL,
  UNKNOWN
}
