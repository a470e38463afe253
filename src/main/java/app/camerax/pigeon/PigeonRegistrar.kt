package app.camerax.pigeon

import io.flutter.plugin.common.BinaryMessenger

/** What every host API holds: the messenger, the codec and the instances that both sides know. */
abstract class PigeonRegistrar(val binaryMessenger: BinaryMessenger) {
  val instanceManager = InstanceManager()
  val codec = PigeonCodec(instanceManager)

  /** Set once the plugin is detached: createNewInstance then fails instead of sending. */
  var ignoreCallsToDart = false

  abstract fun getImageAnalysisProxy(): ImageAnalysisProxy

  abstract fun getProxyRegistrar(): ProxyRegistrar
}
