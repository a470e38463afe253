/*
 * Connects CameraX ImageAnalysis use cases on the host with Dart objects over Flutter message
 * channels. Subclasses create ImageAnalysis objects from optional settings, set and clear
 * analyzers, set the target rotation, and read the resolution selector. setUp sends incoming Dart
 * messages to those methods; a newly created ImageAnalysis is stored in the registrar's instance
 * manager under the identifier Dart chose. createNewInstance announces a host-created
 * ImageAnalysis to Dart and sends its resolution selector along with the new identifier. The
 * registrar supplies the instance manager, the messenger, the codec and the proxy.
 */
package app.camerax.pigeon

import android.util.Range
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.resolutionselector.ResolutionSelector
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugins.camerax.CameraXError

/** Host API for using ImageAnalysis. */
abstract class ImageAnalysisApi(
  open val pigeonRegistrar: PigeonRegistrar
) {
  /**
   * Read from the registrar on every access; this class keeps no copy of it.
   */
  val imageAnalysisProxy: ImageAnalysisProxy
  get() {
    return pigeonRegistrar.getImageAnalysisProxy()
  }
    /**
     * Called with the ImageAnalysis and analyzer decoded by position from the setAnalyzer message.
     * Any exception becomes an error reply.
     */
    abstract fun setAnalyzer(
    imageAnalysisInstance: ImageAnalysis,
    analyzer: ImageAnalysis.Analyzer
  )
    abstract fun clearAnalyzer(imageAnalysisInstance: ImageAnalysis)
    /**
     * The rotation arrives from Dart as a Long and is passed on without a range check here.
     */
    abstract fun setTargetRotation(
    imageAnalysisInstance: ImageAnalysis,
    rotation: Long
  )
    /**
     * Used only by createNewInstance. A null result is sent to Dart as null in the second slot of
     * the message.
     */
    abstract fun getResolutionSelector(
    imageAnalysisInstance: ImageAnalysis
  ): ResolutionSelector?
    abstract fun createImageAnalysis(
    resolutionSelector: ResolutionSelector?,
    targetRotation: Long?,
    targetResolution: Range<*>?,
    targetFlags: Long?
  ): ImageAnalysis

  /**
   * Announces an ImageAnalysis created on the host to Dart. The callback reports success, a
   * CameraXError from Dart, or a connection error.
   */
  fun createNewInstance(
      pigeon_instanceArg: ImageAnalysis,
      callback: (Result<Unit>) -> Unit
  ) {
    // While calls to Dart are ignored, this fails before anything is registered or sent.
    if (pigeonRegistrar.ignoreCallsToDart) {
      return callback(
          Result.failure(
              CameraXError(
                  "ignore-calls-error", "Calls to Dart are being ignored.", "")))
    }
    // An ImageAnalysis already in the instance manager is not sent again, so its resolution selector
    // is not fetched either.
    if (pigeonRegistrar.instanceManager.containsInstance(pigeon_instanceArg)) {
      return callback(Result.success(Unit))
    }

    // Registration happens first, so the identifier is fixed before getResolutionSelector runs and
    // before the message is built.
    val identifier = pigeonRegistrar.instanceManager.addHostCreatedInstance(pigeon_instanceArg)
    val resolutionSelector = getResolutionSelector(pigeon_instanceArg)
    val binaryMessenger = pigeonRegistrar.binaryMessenger
    val codec = pigeonRegistrar.codec
    // The message has two elements: [identifier, resolutionSelector].
    BasicMessageChannel<Any?>(
            binaryMessenger,
            "dev.flutter.pigeon.camera_android_camerax.ImageAnalysis.pigeon_newInstance",
            codec)
        .send(listOf(identifier, resolutionSelector)) {
          // A list reply with more than one element carries an error code, message and details.
          if (it is List<*>) {
            // For example, the reply ["code", "msg", "details"] has size 3 and becomes a failure,
            // while the reply [null] has size 1 and is success.
            if (it.size > 1) {
              callback(
                  Result.failure(
                      CameraXError(it[0] as String, it[1] as String, it[2] as String?)))
            } else {
              callback(Result.success(Unit))
            }
          } else {
            // A reply that is not a list, such as null when nothing on the Dart side answers,
            // becomes a connection error for this channel.
            callback(
                Result.failure(
                    PigeonErrors.createConnectionError(
                        "dev.flutter.pigeon.camera_android_camerax.ImageAnalysis.pigeon_newInstance")))
          }
        }
  }


  companion object {
    /**
     * Installs handlers for construction, setAnalyzer, clearAnalyzer and setTargetRotation, or
     * removes all four when api is null.
     */
    fun setUp(binaryMessenger: BinaryMessenger, api: ImageAnalysisApi?) {
      val codec: MessageCodec<Any?> = api?.pigeonRegistrar?.codec ?: PigeonCodec()
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ImageAnalysis.pigeon_defaultConstructor", codec)
        if (api != null) {
          // The casts happen outside the try, so a message with the wrong shape is not turned into
          // an error reply.
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val identifierArg = args[0] as Long
            val resolutionSelectorArg = args[1] as ResolutionSelector?
            val targetRotationArg = args[2] as Long?
            val targetResolutionArg = args[3] as Range<*>?
            val targetFlagsArg = args[4] as Long?
            val wrapped: List<Any?> = try {
              // All four optional settings are passed on exactly as decoded, nulls included, so
              // defaults are left to createImageAnalysis.
              val instance = api.createImageAnalysis(resolutionSelectorArg, targetRotationArg, targetResolutionArg, targetFlagsArg)
              // The new use case is stored under the identifier Dart supplied. listOf(null) then
              // signals success with no return value.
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
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ImageAnalysis.setAnalyzer", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val imageAnalysisArg = args[0] as ImageAnalysis
            val analyzerArg = args[1] as ImageAnalysis.Analyzer
            val wrapped: List<Any?> = try {
              // Returns nothing, so success is replied as [null] and any exception as a wrapped
              // error.
              api.setAnalyzer(imageAnalysisArg, analyzerArg)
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
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ImageAnalysis.clearAnalyzer", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val imageAnalysisArg = args[0] as ImageAnalysis
            val wrapped: List<Any?> = try {
              // The same pattern applies: [null] on success and a wrapped error if clearAnalyzer
              // throws.
              api.clearAnalyzer(imageAnalysisArg)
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
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ImageAnalysis.setTargetRotation", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val imageAnalysisArg = args[0] as ImageAnalysis
            val rotationArg = args[1] as Long
            val wrapped: List<Any?> = try {
              api.setTargetRotation(imageAnalysisArg, rotationArg)
              listOf(null)
            } catch (exception: Throwable) {
              PigeonErrors.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          // With no api, this channel's handler is removed along with the other three.
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
