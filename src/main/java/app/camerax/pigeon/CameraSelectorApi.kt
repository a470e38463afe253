/*
 * Connects CameraX camera selectors on the Android host with Dart objects over Flutter message
 * channels. Subclasses build selectors from an optional lens facing and camera info, return the
 * default back or front selector, and filter camera infos. setUp installs a handler on each
 * Dart-to-host channel. Each handler calls one of those methods, stores any new selector in the
 * registrar's instance manager under the identifier Dart sent, and replies with the result or a
 * wrapped error. createNewInstance works the other way round: it registers a selector made on the
 * host and announces its identifier to Dart. The instance manager is the state both directions
 * share.
 */
package app.camerax.pigeon

import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugins.camerax.CameraXError

/** Host API to use `CameraSelector`s. */
abstract class CameraSelectorApi(open val pigeonRegistrar: PigeonRegistrar) {

  /**
   * The pigeon_defaultConstructor handler passes both values straight from the message, so either
   * one, or both, may be null.
   */
  abstract fun createSelector(
      lensFacing: LensFacing?,
      cameraInfo: CameraInfo?
  ): CameraSelector

  abstract fun getDefaultBackCamera(): CameraSelector

  abstract fun getDefaultFrontCamera(): CameraSelector

  /**
   * The filter handler sends back whatever list this returns as the only element of its reply, and
   * registers none of the returned infos.
   */
  abstract fun filter(
      cameraSelectorInstance: CameraSelector,
      cameraInfoInstances: List<CameraInfo>
  ): List<CameraInfo>

  /**
   * Gives Dart a matching object for a selector created on the host. The callback reports success,
   * a CameraXError sent back by Dart, or a connection error.
   */
  fun createNewInstance(
      pigeon_instanceArg: CameraSelector,
      callback: (Result<Unit>) -> Unit
  ) {
    // While calls to Dart are ignored, this fails at once, before the selector is registered or
    // any channel is opened.
    if (pigeonRegistrar.ignoreCallsToDart) {
      return callback(
          Result.failure(
              CameraXError(
                  "ignore-calls-error", "Calls to Dart are being ignored.", "")))
    }
    // A selector that is already registered already has a Dart counterpart, so no second
    // identifier is issued and no message is sent.
    if (pigeonRegistrar.instanceManager.containsInstance(pigeon_instanceArg)) {
      return callback(Result.success(Unit))
    }

    // The instance is registered before the send, so the identifier in the message already maps to
    // this selector when Dart receives it.
    val identifier = pigeonRegistrar.instanceManager.addHostCreatedInstance(pigeon_instanceArg)
    val binaryMessenger = pigeonRegistrar.binaryMessenger
    val codec = pigeonRegistrar.codec
    BasicMessageChannel<Any?>(
            binaryMessenger,
            "dev.flutter.pigeon.camera_android_camerax.CameraSelector.pigeon_newInstance",
            codec)
        .send(listOf(identifier)) {
          // A list reply with more than one element carries an error code, message and details.
          if (it is List<*>) {
            // For example, the reply ["code", "msg", null] has size 3 and becomes
            // CameraXError("code", "msg", null), while the reply [null] has size 1 and counts as
            // success.
            if (it.size > 1) {
              callback(
                  Result.failure(
                      CameraXError(it[0] as String, it[1] as String, it[2] as String?)))
            } else {
              callback(Result.success(Unit))
            }
          } else {
            // A reply that is not a list, such as null when no Dart handler answers, becomes a
            // connection error naming this channel.
            callback(
                Result.failure(
                    PigeonErrors.createConnectionError(
                        "dev.flutter.pigeon.camera_android_camerax.CameraSelector.pigeon_newInstance")))
          }
        }
  }


  companion object {
    /**
     * Each run block below opens one channel. When api is null the handlers are removed instead,
     * and the codec falls back to a new PigeonCodec because there is no registrar to take it from.
     */
    fun setUp(binaryMessenger: BinaryMessenger, api: CameraSelectorApi?) {
      val codec: MessageCodec<Any?> = api?.pigeonRegistrar?.codec ?: PigeonCodec()
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.CameraSelector.pigeon_defaultConstructor", codec)
        if (api != null) {
          // The argument casts run before the try, so only exceptions thrown by the api call or by
          // registration are turned into an error reply.
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val identifierArg = args[0] as Long
            val lensFacingArg = args[1] as LensFacing?
            val cameraInfoArg = args[2] as CameraInfo?
            val wrapped: List<Any?> = try {
              val instance = api.createSelector(lensFacingArg, cameraInfoArg)
              // Dart chose the identifier, so the selector is stored under identifierArg, and
              // listOf(null) tells Dart the call succeeded with no value.
              api.pigeonRegistrar.instanceManager.addDartCreatedInstance(instance, identifierArg)
              listOf(null)
            } catch (exception: Throwable) {
              PigeonErrors.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          // Removing the handler means that messages on this channel are no longer answered by
          // this class.
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.CameraSelector.defaultBackCamera", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val identifierArg = args[0] as Long
            val wrapped: List<Any?> = try {
              val instance = api.getDefaultBackCamera()
              // This step and the matching one in the front-camera handler register the returned
              // default selector under the identifier Dart sent, so Dart can refer to it
              // afterwards.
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
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.CameraSelector.defaultFrontCamera", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val identifierArg = args[0] as Long
            val wrapped: List<Any?> = try {
              val instance = api.getDefaultFrontCamera()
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
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.CameraSelector.filter", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val cameraSelectorArg = args[0] as CameraSelector
            val cameraInfosArg = args[1] as List<CameraInfo>
            val wrapped: List<Any?> = try {
              // The returned list is wrapped once more, so the reply is a one-element list whose
              // element is the whole list of filtered infos.
              listOf(api.filter(cameraSelectorArg, cameraInfosArg))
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
