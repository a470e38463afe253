/*
 * Adds two custom tags to the standard codec. A LensFacing travels as its ordinal, and any object
 * that the instance manager holds travels as its identifier, which the reader turns back into that
 * same object. Writing and reading share one manager, so an object must be registered before it is
 * sent.
 */
package app.camerax.pigeon

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** Writes a LensFacing, and an object that the instance manager holds as its identifier. */
class PigeonCodec(private val instanceManager: InstanceManager = InstanceManager()) :
    StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? =
      when (type) {
        // An identifier that the manager does not hold decodes to null.
        INSTANCE -> instanceManager.getInstance<Any>(readValue(buffer) as Long)
        // The ordinal indexes entries, so FRONT is 0 and UNKNOWN is 3, and reordering the enum
        // changes the values on the wire.
        LENS_FACING -> LensFacing.entries[(readValue(buffer) as Long).toInt()]
        else -> super.readValueOfType(type, buffer)
      }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    val identifier = instanceManager.getIdentifierForStrongReference(value)
    // LensFacing is checked first, so an enum value goes by its ordinal even when it is
    // registered.
    when {
      value is LensFacing -> {
        stream.write(LENS_FACING.toInt())
        writeValue(stream, value.ordinal.toLong())
      }
      identifier != null -> {
        stream.write(INSTANCE.toInt())
        writeValue(stream, identifier)
      }
      else -> super.writeValue(stream, value)
    }
  }

  private companion object {
    /**
     * write() keeps the low eight bits of -128.toInt(), and buffer.get() reads that byte back as
     * -128, so writing and reading agree.
     */
    const val INSTANCE: Byte = -128
    const val LENS_FACING: Byte = -127
  }
}
