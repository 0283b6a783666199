/*
 * Checks that XmlTagBlockFinder returns, for each asked tag, the UTF-8 byte offset where each
 * element starts and the offset just after its end, in document order.
 */
package org.renvero.romance.parsers.importers

import java.io.RandomAccessFile
import org.junit.Assert._
import org.junit.Test
import org.renvero.romance.MzML

class XmlTagBlockFinderTest {
  @Test def findsTheByteOffsetsOfEachAskedTag(): Unit = {
    // The multi-byte characters make byte offsets differ from character offsets, so the expected
    // values are counted in bytes.
    val text = """<r><d>é€ü</d><spectrumList><spectrum index="0"/><spectrum index="1">ä</spectrum></spectrumList>""" +
      "<chromatogram>x</chromatogram></r>"
    // Counts the UTF-8 bytes of the text before the first occurrence of part at or after from.
    def bytesBefore(part: String, from: Int = 0) = text.substring(0, text.indexOf(part, from)).getBytes("UTF-8").length.toLong
    val file = new RandomAccessFile(MzML.write(text), "r")
    // A small buffer makes the blocks cross buffer boundaries.
    val blocks = try XmlTagBlockFinder(file, List("spectrum", "chromatogram"), bufferSize = 16) finally file.close()
    assertEquals(List(
      TagBlockInfo(bytesBefore("<spectrum index"), bytesBefore("<spectrum index=\"1\"")),
      TagBlockInfo(bytesBefore("<spectrum index=\"1\""), bytesBefore("</spectrumList>"))), blocks("spectrum"))
    assertEquals(List(TagBlockInfo(bytesBefore("<chromatogram>"), bytesBefore("</r>"))), blocks("chromatogram"))
  }
}
