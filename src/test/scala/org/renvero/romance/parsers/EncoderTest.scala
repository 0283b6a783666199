/*
 * Checks that Encoder.decode reproduces the values written by Encoder.encode with either flag.
 * Output made with false needs useZLIB = false to decode. A third check shows that with use64bits
 * false, decode reads little-endian 32-bit floats.
 */
package org.renvero.romance.parsers

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64
import org.junit.Assert._
import org.junit.Test

class EncoderTest {
  @Test def encodeThenDecodeGivesTheValues(): Unit = {
    val values = Vector(1.5, -2.25, 1e10, 0.0)
    assertEquals(values, Encoder.decode(Encoder.encode(values, true)))
    assertEquals(values, Encoder.decode(Encoder.encode(values, false), useZLIB = false))
  }

  @Test def decodes32BitFloats(): Unit = {
    // 1.5 and -2.25 are exact in float, so after widening to Double they compare equal.
    val bytes = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putFloat(1.5f).putFloat(-2.25f).array
    assertEquals(Vector(1.5, -2.25), Encoder.decode(Base64.getEncoder.encodeToString(bytes), useZLIB = false, use64bits = false))
  }
}
