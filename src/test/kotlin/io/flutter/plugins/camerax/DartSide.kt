package io.flutter.plugins.camerax

import androidx.camera.core.CameraInfo
import app.camerax.pigeon.PigeonRegistrar
import io.flutter.plugin.common.BasicMessageChannel

/** Dart's side of the host APIs' channels: sends their messages and answers pigeon_newInstance. */
class DartSide(private val registrar: PigeonRegistrar) {
  /** Sends [args] on the host API channel [name] and returns the decoded reply. */
  fun call(name: String, vararg args: Any?): Any? {
    var reply: Any? = null
    channel(name).send(args.toList()) { reply = it }
    return reply
  }

  /** Answers each pigeon_newInstance message of [api] with [answer], keeping it in [received]. */
  fun answer(api: String, answer: List<Any?>, received: MutableList<Any?>) =
      channel("$api.pigeon_newInstance").setMessageHandler { message, reply ->
        received += message
        reply.reply(answer)
      }

  private fun channel(name: String) =
      BasicMessageChannel(
          registrar.binaryMessenger,
          "dev.flutter.pigeon.camera_android_camerax.$name",
          registrar.codec)
}

/** A camera as Dart's other APIs would have registered it. */
class Camera(private val name: String, override val lensFacing: Int) : CameraInfo {
  override fun toString() = name
}
