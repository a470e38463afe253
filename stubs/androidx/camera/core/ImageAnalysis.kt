// Stand-in for CameraX's ImageAnalysis: keeps the options it is built with, its target rotation
// and its analyzer with that analyzer's executor. No camera feeds it frames. The target resolution
// range and flags are kept as the host API passes them.
package androidx.camera.core

import android.util.Range
import android.view.Surface
import androidx.camera.core.resolutionselector.ResolutionSelector
import java.util.concurrent.Executor

class ImageAnalysis private constructor(
    private val resolutionSelector: ResolutionSelector?,
    private var rotation: Int,
    val targetResolution: Range<*>?,
    val targetFlags: Long?
) {
  var analyzer: Analyzer? = null
    private set
  var executor: Executor? = null
    private set

  fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
    this.executor = executor
    this.analyzer = analyzer
  }

  fun clearAnalyzer() {
    executor = null
    analyzer = null
  }

  fun setTargetRotation(rotation: Int) {
    this.rotation = rotation
  }

  fun getTargetRotation() = rotation

  fun getResolutionSelector() = resolutionSelector

  interface Analyzer

  class Builder {
    private var resolutionSelector: ResolutionSelector? = null
    private var rotation = Surface.ROTATION_0
    private var targetResolution: Range<*>? = null
    private var targetFlags: Long? = null

    fun setResolutionSelector(resolutionSelector: ResolutionSelector) = apply {
      this.resolutionSelector = resolutionSelector
    }

    fun setTargetRotation(rotation: Int) = apply { this.rotation = rotation }

    fun setTargetResolution(targetResolution: Range<*>) = apply {
      this.targetResolution = targetResolution
    }

    fun setTargetFlags(targetFlags: Long) = apply { this.targetFlags = targetFlags }

    fun build() = ImageAnalysis(resolutionSelector, rotation, targetResolution, targetFlags)
  }
}
