/*
 * Announces VideoRecordEvent objects created on the host to Dart; nothing here receives calls from
 * Dart. createNewInstance registers the event in the registrar's instance manager, sends its
 * identifier on one channel, and turns the reply into a Result for the callback. An event that is
 * already registered, or a registrar that is ignoring calls to Dart, ends the call early.
 */
package app.camerax.pigeon

import androidx.camera.video.VideoRecordEvent
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugins.camerax.CameraXError

/** Host API to use `VideoRecordEvent` objects. */
open class VideoRecordEventApi(open val pigeonRegistrar: PigeonRegistrar) {
  
  fun createNewInstance(
      pigeon_instanceArg: VideoRecordEvent,
      callback: (Result<Unit>) -> Unit
  ) {
    // Fails immediately, without registering the event, while calls to Dart are ignored.
    if (pigeonRegistrar.ignoreCallsToDart) {
      return callback(
          Result.failure(
              CameraXError(
                  "ignore-calls-error", "Calls to Dart are being ignored.", "")))
    }
    // An event that is already registered is treated as already known to Dart.
    if (pigeonRegistrar.instanceManager.containsInstance(pigeon_instanceArg)) {
      return callback(Result.success(Unit))
    }

    val identifier = pigeonRegistrar.instanceManager.addHostCreatedInstance(pigeon_instanceArg)
    val binaryMessenger = pigeonRegistrar.binaryMessenger
    val codec = pigeonRegistrar.codec
    BasicMessageChannel<Any?>(
            binaryMessenger,
            "dev.flutter.pigeon.camera_android_camerax.VideoRecordEvent.pigeon_newInstance",
            codec)
        .send(listOf(identifier)) {
          // A list reply with more than one element carries an error code, message and details.
          if (it is List<*>) {
            // For example, the reply ["code", "msg", null] becomes a failure, [null] is success,
            // and a reply that is not a list is a connection error.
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
                        "dev.flutter.pigeon.camera_android_camerax.VideoRecordEvent.pigeon_newInstance")))
          }
        }
  }
}
