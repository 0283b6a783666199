/*
 * Streams an mzML document of chromatograms to a file: the writer's constructor does all the work,
 * writing the XML header, the metadata block, a chromatogram list sized by arrayCount, one
 * chromatogram per index pulled from arrayGenerator, and then the closing tags. ChromatogramData
 * renders one chromatogram element with its own binary arrays, and ChromatogramArray renders each
 * binary array either from doubles or from ready-made XML.
 */
package org.renvero.romance.parsers.export

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.lang.Integer
import java.util.zip.Deflater

import org.renvero.romance.parsers.CVCode
import org.renvero.romance.parsers.Encoder
import org.renvero.romance.parsers.importers.Chromatogram

import scala.xml.Node

/**
 * Writing happens on construction. The count written into chromatogramList comes from arrayCount,
 * so arrayGenerator must yield an entry for every index in 0 until arrayCount.
 */
class ChromatogramMzMLWriter(
  target: File,
  arrayGenerator: Int ⇒ ChromatogramData,
  arrayCount: Int,
  metadata: FileMetadata = FileMetadata.default,
  progressCallback: Int ⇒ Unit = { _ ⇒ },
  compressionLevel: Int = Deflater.DEFAULT_COMPRESSION) {
  private val output = new BufferedWriter(new FileWriter(target))
  import ChromatogramMzMLWriter._
  try {
    output.write(xmlHeader)
    output.write(metadata.build)
    output.write(chromatogramHeader(arrayCount))
    // progressCallback receives i before chromatogram i is written, and receives arrayCount once
    // all are done. With three arrays it sees 0, 1, 2, 3.
    for (i ← 0 until arrayCount) {
      progressCallback(i)
      output.write(arrayGenerator(i).build(i, compressionLevel))
    }
    progressCallback(arrayCount)
    output.write(chromatogramEnd)
    output.write(xmlEnd)
  } finally output.close
}
object ChromatogramMzMLWriter {
  val xmlHeader =
    """<?xml version="1.0" encoding="UTF-8"?>
<mzML xmlns="http://psi.hupo.org/ms/mzml" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:xsd="http://www.w3.org/2001/XMLSchema" xsi:schemaLocation="http://psi.hupo.org/ms/mzml http://psidev.info/files/ms/mzML/xsd/mzML1.1.0.xsd" version="1.1.0" id="">"""
  val xmlEnd = "\n</mzML>"
  def chromatogramHeader(count: Int) =
    s"""
  <run id="run" defaultInstrumentConfigurationRef="default">
    <chromatogramList count="$count" defaultDataProcessingRef="default">"""
  val chromatogramEnd =
    """
    </chromatogramList>
  </run>"""
}

class ChromatogramData(val mzChannel: Double, val chromatogram: Chromatogram, val arrayLength: Integer, val arrays: List[ChromatogramArray]) {
  def buildCvTag(cvTag: Node) = "\n        " + cvTag.toString
  /**
   * A negative mzChannel omits the precursor block. Because reduce is used, cvTags and arrays must
   * each be non-empty.
   */
  def build(index: Int, compressionLevel: Int) =
    s"""
      <chromatogram index="$index" id="${chromatogram.id}" defaultArrayLength="${arrayLength}">${chromatogram.cvTags.map(buildCvTag).reduce(_ + _)}${
      if (mzChannel >= 0) s"""
        <precursor>
          <isolationWindow>
            <cvParam cvRef="MS" accession="MS:1000827" name="isolation window target m/z" value="$mzChannel" unitCvRef="MS" unitAccession="MS:1000040" unitName="m/z"/>
          </isolationWindow>
        </precursor>"""
      else ""
    }
        <binaryDataArrayList count="${arrays.length}">${arrays.map(_.build(compressionLevel)).reduce(_ + _)}
        </binaryDataArrayList>
      </chromatogram>"""
}

case class ChromatogramArray(axisType: CVCode, units: Option[CVCode], data: Either[Vector[Double], String], compress: Boolean) {
  /**
   * With Left data, the doubles are encoded and always labelled 64-bit float, and zlib is declared
   * only when compress is set. encodedLength is the character length of the encoded text.
   */
  def build(compressionLevel: Int) = data match {
    case Left(array) ⇒
      val encodedArray = Encoder.encode(array, compress, compressionLevel)
      s"""
          <binaryDataArray encodedLength="${encodedArray.length}">
            <cvParam cvRef="MS" accession="${axisType.accession}" name="${axisType.name}" """ + units.map(makeUnitString).getOrElse("") + s"""/>
            <cvParam cvRef="MS" accession="MS:1000523" name="64-bit float"/>${
        if (compress)
          """
            <cvParam cvRef="MS" accession="MS:1000574" name="zlib compression"/>"""
        else ""
      }
            <binary>$encodedArray</binary>
          </binaryDataArray>"""
    // Right data is emitted verbatim, so axisType, units and compressionLevel have no effect for
    // it.
    case Right(xml) ⇒ xml
  }
  def makeUnitString(code: CVCode) = s"""unitCvRef="UO" unitAccession="${code.accession}" unitName="${code.name}" """
}
