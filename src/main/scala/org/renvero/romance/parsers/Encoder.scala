/*
 * Converts numeric arrays to and from Base64 text, optionally zlib-compressed, always in
 * little-endian byte order. encode writes 64-bit doubles, while decode reads either 64-bit doubles
 * or 32-bit floats and widens floats to Double. Output from encode round-trips when decode keeps
 * use64bits true and is given the same useZLIB flag.
 */
package org.renvero.romance.parsers

import java.util.Base64
import java.util.zip.Deflater
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.Inflater
import java.io.ByteArrayOutputStream

object Encoder {
  def encode(data: Vector[Double], useZLIB: Boolean, compressionLevel: Int = Deflater.DEFAULT_COMPRESSION): String = {
    // Each value takes eight bytes, so three doubles need a 24-byte buffer. The byte order is set
    // before the double view is taken because the view inherits it.
    val byteData = ByteBuffer.allocate(data.length * 8).order(ByteOrder.LITTLE_ENDIAN)
    byteData.asDoubleBuffer().put(data.toArray)
    val compressor = new Deflater(compressionLevel);
    compressor.setInput(byteData.array())
    compressor.finish()
    val compressedStream = new ByteArrayOutputStream()
    val byteBuffer: Array[Byte] = Array.ofDim(1024)
    // After finish(), deflate is drained in 1024-byte chunks until it reports finished, since the
    // compressed size is not known up front.
    while (!compressor.finished()) {
      val compressedBytes = compressor.deflate(byteBuffer)
      compressedStream.write(byteBuffer, 0, compressedBytes)
    }
    compressor.end()
    compressedStream.close()
    val compressedArray = compressedStream.toByteArray
    // Compression runs either way, but when useZLIB is false the raw little-endian bytes are
    // encoded instead.
    Base64.getEncoder.encodeToString(if (useZLIB) compressedArray else byteData.array())
  }

  def decode(data: String, useZLIB: Boolean = true, use64bits: Boolean = true): Vector[Double] = {
    val originalBytes = Base64.getDecoder.decode(data)
    val littleEndianBuffer = ByteBuffer.wrap(if (useZLIB) {
      val decompressor = new Inflater();
      decompressor.reset()
      decompressor.setInput(originalBytes)
      val decompressedStream = new ByteArrayOutputStream()
      val byteBuffer: Array[Byte] = Array.ofDim(1024)
      // Stopping once inflate gives no more output prevents looping forever when truncated input
      // leaves inflate wanting more; output still pending after the last input is read is kept.
      var decompressedBytes = 1
      while (!decompressor.finished() && decompressedBytes > 0) {
        decompressedBytes = decompressor.inflate(byteBuffer)
        decompressedStream.write(byteBuffer, 0, decompressedBytes)
      }
      decompressor.end()
      decompressedStream.close()
      decompressedStream.toByteArray()
    } else {
      originalBytes
    }).order(ByteOrder.LITTLE_ENDIAN)
    val resultArray: Array[Double] = if (use64bits) {
      val doubleBuffer = littleEndianBuffer.asDoubleBuffer()
      // limit is the byte count divided by eight, rounded down, so 20 bytes yield two doubles and
      // the last four bytes are ignored.
      val tempArray: Array[Double] = Array.ofDim(doubleBuffer.limit())
      doubleBuffer.get(tempArray)
      tempArray
    } else {
      val floatBuffer = littleEndianBuffer.asFloatBuffer()
      val tempArray: Array[Float] = Array.ofDim(floatBuffer.limit())
      floatBuffer.get(tempArray)
      tempArray.map(_.toDouble)
    }
    resultArray.toVector
  }
}
