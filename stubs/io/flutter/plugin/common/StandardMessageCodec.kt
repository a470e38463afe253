// Stand-in for Flutter's StandardMessageCodec: the byte form of null, Boolean, Long, Double, String
// and List. Subclasses write and read their own types by overriding writeValue and readValueOfType.
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

open class StandardMessageCodec : MessageCodec<Any?> {
  override fun encodeMessage(message: Any?): ByteBuffer? {
    if (message == null) return null
    val stream = ByteArrayOutputStream()
    writeValue(stream, message)
    return ByteBuffer.wrap(stream.toByteArray())
  }

  override fun decodeMessage(message: ByteBuffer?): Any? = message?.let { readValue(it) }

  protected open fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      null -> stream.write(NULL)
      true -> stream.write(TRUE)
      false -> stream.write(FALSE)
      is Long -> {
        stream.write(LONG)
        stream.write(ByteBuffer.allocate(8).putLong(value).array())
      }
      is Double -> {
        stream.write(DOUBLE)
        stream.write(ByteBuffer.allocate(8).putDouble(value).array())
      }
      is String -> {
        val bytes = value.toByteArray()
        stream.write(STRING)
        stream.write(ByteBuffer.allocate(4).putInt(bytes.size).array())
        stream.write(bytes)
      }
      is List<*> -> {
        stream.write(LIST)
        stream.write(ByteBuffer.allocate(4).putInt(value.size).array())
        value.forEach { writeValue(stream, it) }
      }
      else -> throw IllegalArgumentException("Unsupported value: $value")
    }
  }

  protected fun readValue(buffer: ByteBuffer): Any? = readValueOfType(buffer.get(), buffer)

  protected open fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? =
      when (type.toInt()) {
        NULL -> null
        TRUE -> true
        FALSE -> false
        LONG -> buffer.getLong()
        DOUBLE -> buffer.getDouble()
        STRING -> String(ByteArray(buffer.getInt()).also { buffer.get(it) })
        LIST -> List(buffer.getInt()) { readValue(buffer) }
        else -> throw IllegalArgumentException("Message corrupted: type $type")
      }

  /**
   * Flutter's codec tags Int 3, Long 4, Double 6, String 7 and List 12, and also writes maps. This
   * stub has no Int or Map and throws for them.
   */
  private companion object {
    const val NULL = 0
    const val TRUE = 1
    const val FALSE = 2
    const val LONG = 3
    const val DOUBLE = 4
    const val STRING = 5
    const val LIST = 6
  }
}
