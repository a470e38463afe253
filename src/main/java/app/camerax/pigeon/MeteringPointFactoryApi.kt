/*
 * Connects DisplayOrientedMeteringPointFactory objects between the Android host and Dart.
 * Subclasses build a factory from a camera info and a width and height. setUp's single handler
 * builds the factory from a Dart message and stores it in the registrar's instance manager under
 * Dart's identifier. createNewInstance instead announces a host-created factory to Dart under a
 * new identifier, and reports the outcome through a callback.
 */
package app.camerax.pigeon

import androidx.camera.core.CameraInfo
import androidx.camera.core.DisplayOrientedMeteringPointFactory
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugins.camerax.CameraXError

/** Host API for `DisplayOrientedMeteringPointFactory` instances. */
abstract class MeteringPointFactoryApi constructor(
  open val pigeonRegistrar: PigeonRegistrar
) {
  
  /**
   * Fetched from the registrar on each access rather than stored.
   */
  val proxyRegistrar: ProxyRegistrar
  get() {
    return pigeonRegistrar.getProxyRegistrar()
  }
    
    /**
     * Width and height arrive as doubles; the handler passes them on unchanged.
     */
    abstract fun createMeteringPointFactory(cameraInfo: CameraInfo, width: Double, height: Double): DisplayOrientedMeteringPointFactory

  /**
   * Sends a host-created factory to Dart. The callback receives success, a CameraXError from
   * Dart's reply, or a connection error.
   */
  fun createNewInstance(
      pigeon_instanceArg: DisplayOrientedMeteringPointFactory,
      callback: (Result<Unit>) -> Unit
  ) {
    if (pigeonRegistrar.ignoreCallsToDart) {
      return callback(
          Result.failure(
              CameraXError(
                  "ignore-calls-error", "Calls to Dart are being ignored.", "")))
    }
    // A factory that is already registered is reported as success with no message, so it never
    // gets a second identifier.
    if (pigeonRegistrar.instanceManager.containsInstance(pigeon_instanceArg)) {
      return callback(Result.success(Unit))
    }

    // The factory is registered before sending, so the identifier in the message is already bound
    // to it.
    val identifier = pigeonRegistrar.instanceManager.addHostCreatedInstance(pigeon_instanceArg)
    val binaryMessenger = pigeonRegistrar.binaryMessenger
    val codec = pigeonRegistrar.codec
    BasicMessageChannel<Any?>(
            binaryMessenger,
            "dev.flutter.pigeon.camera_android_camerax.DisplayOrientedMeteringPointFactory.pigeon_newInstance",
            codec)
        .send(listOf(identifier)) {
          // A list reply with more than one element carries an error code, message and details.
          if (it is List<*>) {
            // For example, the reply ["code", "msg", null] has size 3 and yields
            // CameraXError("code", "msg", null), while [null] is success.
            if (it.size > 1) {
              callback(
                  Result.failure(
                      CameraXError(it[0] as String, it[1] as String, it[2] as String?)))
            } else {
              callback(Result.success(Unit))
            }
          } else {
            callback(
                Result.failure(
                    PigeonErrors.createConnectionError(
                        "dev.flutter.pigeon.camera_android_camerax.DisplayOrientedMeteringPointFactory.pigeon_newInstance")))
          }
        }
  }


  companion object {
    /**
     * The codec falls back to a new PigeonCodec when api is null, and in that case the handler is
     * removed.
     */
    fun setUp(binaryMessenger: BinaryMessenger, api: MeteringPointFactoryApi?) {
      val codec: MessageCodec<Any?> = api?.pigeonRegistrar?.codec ?: PigeonCodec()
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.DisplayOrientedMeteringPointFactory.pigeon_defaultConstructor", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            // Arguments arrive by position: identifier, camera info, then width and height as
            // doubles.
            val identifierArg = args[0] as Long
            val cameraInfoArg = args[1] as CameraInfo
            val widthArg = args[2] as Double
            val heightArg = args[3] as Double
            val wrapped: List<Any?> = try {
              // Exceptions from construction or registration become an error reply, but a failed
              // argument cast above is outside the try.
              val instance = api.createMeteringPointFactory(cameraInfoArg, widthArg, heightArg)
              // Stored under the identifier Dart sent; [null] is the success reply.
              api.pigeonRegistrar.instanceManager.addDartCreatedInstance(instance, identifierArg)
              listOf(null)
            } catch (exception: Throwable) {
              PigeonErrors.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
