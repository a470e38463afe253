// Stand-in for Flutter's BinaryMessenger: carries the bytes of a message on a named channel.
package io.flutter.plugin.common

import java.nio.ByteBuffer

interface BinaryMessenger {
  fun interface BinaryReply {
    fun reply(reply: ByteBuffer?)
  }

  fun interface BinaryMessageHandler {
    fun onMessage(message: ByteBuffer?, reply: BinaryReply)
  }

  fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?)

  /** A null handler clears the channel's handler. */
  fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)
}
