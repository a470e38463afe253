// Stand-in for the Flutter engine's messenger: hands each channel's bytes to the handler set on
// that channel, host or Dart side alike, and replies null where none is set.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer

class DartMessenger : BinaryMessenger {
  private val handlers = HashMap<String, BinaryMessenger.BinaryMessageHandler?>()

  override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) {
    val handler = handlers[channel]
    if (handler == null) callback?.reply(null)
    else handler.onMessage(message) { callback?.reply(it) }
  }

  override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
    handlers[channel] = handler
  }
}
