package app.camerax.pigeon

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger

/** The registrar that the plugin creates: it holds the Android context and the host APIs. */
class ProxyRegistrar(binaryMessenger: BinaryMessenger, val context: Context) :
    PigeonRegistrar(binaryMessenger) {
  val cameraSelectorApi = CameraSelectorProxy(this)
  private val imageAnalysisProxy = ImageAnalysisProxy(this)
  val meteringPointFactoryApi = MeteringPointFactoryProxy(this)

  override fun getImageAnalysisProxy() = imageAnalysisProxy

  override fun getProxyRegistrar() = this
}
