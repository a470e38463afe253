// Stand-in for Flutter's BasicMessageChannel: encodes each message with its codec, hands the bytes
// to the messenger and decodes the reply.
package io.flutter.plugin.common

class BasicMessageChannel<T>(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: MessageCodec<T>
) {
  fun interface Reply<T> {
    fun reply(reply: T?)
  }

  fun interface MessageHandler<T> {
    fun onMessage(message: T?, reply: Reply<T>)
  }

  fun send(message: T?, callback: Reply<T>?) {
    messenger.send(name, codec.encodeMessage(message)) { callback?.reply(codec.decodeMessage(it)) }
  }

  fun setMessageHandler(handler: MessageHandler<T>?) {
    messenger.setMessageHandler(
        name,
        handler?.let {
          BinaryMessenger.BinaryMessageHandler { message, reply ->
            it.onMessage(codec.decodeMessage(message)) { answer ->
              reply.reply(codec.encodeMessage(answer))
            }
          }
        })
  }
}
