/*
 * Writes an mzML document to a file as plain XML text, in a fixed order: XML header, metadata, the
 * run and spectrumList opening, one spectrum element per index, then the closing tags. Each
 * spectrum is requested from arrayGenerator by index and written in turn. SpectrumData renders one
 * spectrum with its cv tags, scan time and binary arrays. SpectrumArray either encodes a numeric
 * vector through Encoder, with optional zlib compression, or passes ready XML through.
 */
package org.renvero.romance.parsers.export

import java.io.BufferedWriter
import java.io.FileWriter
import java.io.File
import java.util.zip.Deflater
import scala.xml.Node
import org.renvero.romance.parsers.Encoder
import org.renvero.romance.parsers.CVCode
import org.renvero.romance.parsers.importers.SpectrumReader

class MzMLWriter(target: File,
                 arrayGenerator: Int => SpectrumData,
                 arrayCount: Int,
                 metadata: FileMetadata = FileMetadata.default,
                 progressCallback: Int => Unit = (_ => ()),
                 compressionLevel: Int = Deflater.DEFAULT_COMPRESSION) {
  /**
   * The whole file is written inside the constructor, so creating a MzMLWriter performs the
   * export.
   */
  private val output = new BufferedWriter(new FileWriter(target))
  try {
    output.write(MzMLWriter.xmlHeader)
    output.write(metadata.build)
    output.write(MzMLWriter.spectraHeader(arrayCount))
    (0 until arrayCount).foreach(i => {
      // Progress is reported with the index before spectrum i is written; with arrayCount 3 the
      // callback sees 0, 1 and 2, then 3 below.
      progressCallback(i)
      output.write(arrayGenerator(i).build(i, compressionLevel))
    })
    progressCallback(arrayCount)
    output.write(MzMLWriter.spectraEnd)
    output.write(MzMLWriter.xmlEnd)
  } finally output.close
}

object MzMLWriter {
  val xmlHeader: String = """<?xml version="1.0" encoding="UTF-8"?>
<mzML xmlns="http://psi.hupo.org/ms/mzml" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:xsd="http://www.w3.org/2001/XMLSchema" xsi:schemaLocation="http://psi.hupo.org/ms/mzml http://psidev.info/files/ms/mzML/xsd/mzML1.1.0.xsd" version="1.1.0" id="">"""
  val xmlEnd: String = """
</mzML>"""
  def spectraHeader(count: Int) = """
  <run id="run" defaultInstrumentConfigurationRef="default">
    <spectrumList count="""" + count.toString + """" defaultDataProcessingRef="default">"""
  val spectraEnd: String = """
    </spectrumList>
  </run>"""
}

class SpectrumData(val scanTime: Double, val scanTimeUnits: CVCode, val spectrum: SpectrumReader,
                   val arrayLength: Integer, val arrays: List[SpectrumArray], val msLevel: Int) {
  def buildCvTag(cvTag: Node) = """
        """ + cvTag.toString
  def build(index: Int, compressionLevel: Int) = {
    // cvTags must be non-empty, because reduce fails on an empty list; arrays below has the same
    // requirement.
    val buildedCvTags = spectrum.cvTags.map(buildCvTag(_)).reduce(_ + _)
    s"""
      <spectrum index="$index" id="scan=${index + 1}" defaultArrayLength="$arrayLength">$buildedCvTags
        <scanList count="1">
          <cvParam cvRef="MS" accession="MS:1000795" name="no combination" value=""/>
          <scan>
            <cvParam cvRef="MS" accession="MS:1000016" name="scan start time" value="$scanTime" unitCvRef="UO" unitAccession="${scanTimeUnits.accession}" unitName="${scanTimeUnits.name}"/>
          </scan>
        </scanList>
        <binaryDataArrayList count="${arrays.length}">${arrays.map(array => array.build(compressionLevel)).reduce(_ + _)}
        </binaryDataArrayList>
      </spectrum>"""
  }
}

/**
 * Left holds values to encode, Right holds a prebuilt binaryDataArray element.
 */
case class SpectrumArray(axisType: CVCode, data: Either[Vector[Double], String], compress: Boolean) {
  def build(compressionLevel: Int) = {
    data match {
      case Left(array) => {
        val encodedArray = Encoder.encode(array, compress, compressionLevel)
        // encodedLength is the length of the encoded text placed inside binary, not the number of
        // values. The zlib cvParam is emitted under the same compress flag passed to the encoder, so
        // the declaration matches the data.
        s"""
          <binaryDataArray encodedLength="${encodedArray.length}">
            <cvParam cvRef="MS" accession="${axisType.accession}" name="${axisType.name}"/>
            <cvParam cvRef="MS" accession="MS:1000523" name="64-bit float"/>${if (compress) """<cvParam cvRef="MS" accession="MS:1000574" name="zlib compression"/>""" else ""}
            <binary>$encodedArray</binary>
          </binaryDataArray>"""
      }
      // Already built XML is passed through unchanged
      case Right(string) => string
    }
  }
}
