/*
 * Builds and drives CameraX ImageAnalysis use cases for Dart. createImageAnalysis applies only the
 * options Dart passed and leaves the builder's defaults wherever an option is null; the other
 * methods forward to the given analysis. It takes a ProxyRegistrar rather than a plain
 * PigeonRegistrar because setAnalyzer needs that registrar's Android context.
 */
package app.camerax.pigeon

import android.util.Range
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.resolutionselector.ResolutionSelector

/** ImageAnalysisApi on CameraX's `ImageAnalysis`; analyzers run on the main executor. */
class ImageAnalysisProxy(override val pigeonRegistrar: ProxyRegistrar) :
    ImageAnalysisApi(pigeonRegistrar) {
  override fun createImageAnalysis(
      resolutionSelector: ResolutionSelector?,
      targetRotation: Long?,
      targetResolution: Range<*>?,
      targetFlags: Long?
  ): ImageAnalysis {
    val builder = ImageAnalysis.Builder()
    resolutionSelector?.let { builder.setResolutionSelector(it) }
    // Dart's integers arrive as Long, and toInt() narrows this one to the Int the builder takes; a
    // Surface rotation constant fits unchanged.
    targetRotation?.let { builder.setTargetRotation(it.toInt()) }
    targetResolution?.let { builder.setTargetResolution(it) }
    targetFlags?.let { builder.setTargetFlags(it) }
    return builder.build()
  }

  /**
   * Analyzer callbacks go to the application context's main executor, so they run on the main
   * thread.
   */
  override fun setAnalyzer(imageAnalysisInstance: ImageAnalysis, analyzer: ImageAnalysis.Analyzer) =
      imageAnalysisInstance.setAnalyzer(pigeonRegistrar.context.mainExecutor, analyzer)

  override fun clearAnalyzer(imageAnalysisInstance: ImageAnalysis) =
      imageAnalysisInstance.clearAnalyzer()

  override fun setTargetRotation(imageAnalysisInstance: ImageAnalysis, rotation: Long) =
      imageAnalysisInstance.setTargetRotation(rotation.toInt())

  override fun getResolutionSelector(imageAnalysisInstance: ImageAnalysis) =
      imageAnalysisInstance.getResolutionSelector()
}
