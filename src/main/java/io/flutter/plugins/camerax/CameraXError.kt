package io.flutter.plugins.camerax

/** An error that a host API reports to Dart as its code, message and details. */
class CameraXError(val code: String, override val message: String, val details: String?) :
    Throwable()
