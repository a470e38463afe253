/*
 * Ties the proxies to Flutter's messenger for one engine attachment. Attaching builds a fresh
 * ProxyRegistrar, with its own instance manager, and registers each host API's handlers. Detaching
 * clears those handlers and stops calls toward Dart. registrar is set only in onAttachedToEngine,
 * so reading it before then throws.
 */
package io.flutter.plugins.camerax

import app.camerax.pigeon.CameraSelectorApi
import app.camerax.pigeon.ImageAnalysisApi
import app.camerax.pigeon.MeteringPointFactoryApi
import app.camerax.pigeon.ProxyRegistrar
import io.flutter.embedding.engine.plugins.FlutterPlugin

/** The plugin that Flutter loads: it answers the host APIs' channels while attached. */
class CameraXPlugin : FlutterPlugin {
  lateinit var registrar: ProxyRegistrar
    private set

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    registrar = ProxyRegistrar(binding.binaryMessenger, binding.applicationContext)
    CameraSelectorApi.setUp(binding.binaryMessenger, registrar.cameraSelectorApi)
    ImageAnalysisApi.setUp(binding.binaryMessenger, registrar.getImageAnalysisProxy())
    MeteringPointFactoryApi.setUp(binding.binaryMessenger, registrar.meteringPointFactoryApi)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // A null handler clears the channel; after this the test sees each Dart call come back as
    // null.
    CameraSelectorApi.setUp(binding.binaryMessenger, null)
    ImageAnalysisApi.setUp(binding.binaryMessenger, null)
    MeteringPointFactoryApi.setUp(binding.binaryMessenger, null)
    // Set after the handlers are cleared; the test expects every later createNewInstance to fail
    // with ignore-calls-error and to leave its object unregistered.
    registrar.ignoreCallsToDart = true
  }
}
