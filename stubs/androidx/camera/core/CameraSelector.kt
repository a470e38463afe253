// Stand-in for CameraX's CameraSelector and CameraFilter: keeps the camera infos that have the
// required lens facing and pass each added filter.
package androidx.camera.core

fun interface CameraFilter {
  fun filter(cameraInfos: List<CameraInfo>): List<CameraInfo>
}

class CameraSelector private constructor(
    private val lensFacing: Int?,
    private val cameraFilters: List<CameraFilter>
) {
  fun filter(cameraInfos: List<CameraInfo>): List<CameraInfo> {
    var infos = cameraInfos.filter { lensFacing == null || it.lensFacing == lensFacing }
    for (cameraFilter in cameraFilters) infos = cameraFilter.filter(infos)
    return infos
  }

  class Builder {
    private var lensFacing: Int? = null
    private val cameraFilters = mutableListOf<CameraFilter>()

    fun requireLensFacing(lensFacing: Int) = apply { this.lensFacing = lensFacing }

    fun addCameraFilter(cameraFilter: CameraFilter) = apply { cameraFilters += cameraFilter }

    fun build() = CameraSelector(lensFacing, cameraFilters.toList())
  }

  companion object {
    const val LENS_FACING_UNKNOWN = -1
    const val LENS_FACING_FRONT = 0
    const val LENS_FACING_BACK = 1
    const val LENS_FACING_EXTERNAL = 2

    @JvmField val DEFAULT_BACK_CAMERA = Builder().requireLensFacing(LENS_FACING_BACK).build()
    @JvmField val DEFAULT_FRONT_CAMERA = Builder().requireLensFacing(LENS_FACING_FRONT).build()
  }
}
