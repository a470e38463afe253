/*
 * Answers Dart's CameraSelector calls with CameraX selectors. createSelector maps the channel's
 * LensFacing enum to CameraX's lens-facing constant and can narrow the selector to one given
 * camera. The two default getters hand back CameraX's shared constants, and filter runs a selector
 * over a list of camera infos. The proxy keeps no state of its own.
 */
package app.camerax.pigeon

import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector

/** CameraSelectorApi on CameraX's `CameraSelector`. */
class CameraSelectorProxy(pigeonRegistrar: PigeonRegistrar) : CameraSelectorApi(pigeonRegistrar) {
  override fun createSelector(lensFacing: LensFacing?, cameraInfo: CameraInfo?): CameraSelector {
    val builder = CameraSelector.Builder()
    if (lensFacing != null) {
      builder.requireLensFacing(
          when (lensFacing) {
            LensFacing.FRONT -> CameraSelector.LENS_FACING_FRONT
            LensFacing.BACK -> CameraSelector.LENS_FACING_BACK
            LensFacing.EXTERNAL -> CameraSelector.LENS_FACING_EXTERNAL
            LensFacing.UNKNOWN -> CameraSelector.LENS_FACING_UNKNOWN
          })
    }
    // The added filter keeps only infos equal to cameraInfo, so when a lens facing is also given,
    // a camera must meet both; FRONT with a back camera's info keeps nothing.
    if (cameraInfo != null) builder.addCameraFilter { infos -> infos.filter { it == cameraInfo } }
    return builder.build()
  }

  override fun getDefaultBackCamera() = CameraSelector.DEFAULT_BACK_CAMERA

  override fun getDefaultFrontCamera() = CameraSelector.DEFAULT_FRONT_CAMERA

  override fun filter(
      cameraSelectorInstance: CameraSelector,
      cameraInfoInstances: List<CameraInfo>
  ) = cameraSelectorInstance.filter(cameraInfoInstances)
}
