package app.camerax.pigeon

import io.flutter.plugins.camerax.CameraXError

/** The error replies that the host APIs send and the errors they report. */
object PigeonErrors {
  /** A CameraXError as its code, message and details; any other Throwable as its class and text. */
  fun wrapError(exception: Throwable): List<Any?> =
      if (exception is CameraXError) {
        listOf(exception.code, exception.message, exception.details)
      } else {
        listOf(
            exception.javaClass.simpleName,
            exception.toString(),
            "Cause: ${exception.cause}, Stacktrace: ${exception.stackTraceToString()}")
      }

  fun createConnectionError(channelName: String) =
      CameraXError(
          "channel-error", "Unable to establish connection on channel: '$channelName'.", "")
}
