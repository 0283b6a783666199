/*
 * Parses one mzML chromatogram element from an XML string into time and intensity arrays, then
 * builds a SimpleChromatogram whose peaks are found lazily. Chromatogram reads its fields eagerly
 * in declaration order and throws at construction when the index, the id or either array is
 * missing. Times are scaled to seconds using the unit declared on the time array.
 */
package org.renvero.romance.parsers.importers

import javax.xml.parsers.SAXParserFactory
import scala.xml.XML
import org.renvero.romance.analysis.PeakFinder
import org.renvero.romance.analysis.PeakParameters
import org.renvero.romance.parsers.XMLTags
import org.renvero.romance.parsers.CVCodes
import org.renvero.romance.parsers.CVCodes._
import SpectrumReader._

class SimpleChromatogram(val mzChannel: Double, val timesAndCounts: Vector[(Double, Double)],
  val minPeakSearchWidth: Double = 0, val peakDetectionSigmas: Double = 2.5, val window: Option[(Double, Double)] = None) {
  /**
   * Runs PeakFinder once, on first access, over the stored time and count pairs.
   */
  lazy val peakInfo: PeakParameters = PeakFinder(timesAndCounts, minPeakSearchWidth, peakDetectionSigmas, window)
}

class Chromatogram(xml: String) {
  import XMLTags._
  val xmlRoot = {
    // Parser that rejects DOCTYPE declarations, so no external entities get resolved
    val factory = SAXParserFactory.newInstance()
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
    XML.withSAXParser(factory.newSAXParser()).loadString(xml)
  }
  val xmlArrays = xmlRoot \ arrayListTag \ arrayTag
  val cvTags = xmlRoot \ cvParamTag
  val index = xmlRoot.attribute("index").map(_.text.toInt).getOrElse(throw new InvalidMzMLException("No index"))
  /**
   * Declared after index so that the error message can include it.
   */
  val id = xmlRoot.attribute("id").map(_.text).getOrElse(throw new InvalidMzMLException("No id, chromatogram=" + index))
  /**
   * When several arrays carry the time code, only the first is used.
   */
  val xmlTime = xmlArrays.filter(checkCVinChildren(CVCodes.timeArrayCode)).headOption.getOrElse(throw new MissingArrayMzMLException("No time array, chromatogram=" + index))
  val xmlIntensity = xmlArrays.filter(checkCVinChildren(CVCodes.intensityArrayCode)).headOption.getOrElse(throw new MissingArrayMzMLException("No intensity array, chromatogram=" + index))
  val timeArray = getArrayFromBinary(xmlTime).map(_ * timeFactor)
  val intensityArray = getArrayFromBinary(xmlIntensity)
  /**
   * Falls back to -1.0 when no isolation-window target m/z is present.
   */
  val mzChannel: Double = (xmlRoot \ precursorTag \ isolationWindowTag \ cvParamTag)
    .filter(checkAccession(CVCodes.isolationWindowTargetMz)).headOption.flatMap(_.attribute(valueAttribute)).map(_.text.toDouble).getOrElse(-1.0)

  // First time unit found among the time array's cvParams
  lazy val scanTimeUnit = (xmlTime \ cvParamTag).map(
    tag =>
      if (checkAttribute(unitAccessionAttribute, CVCodes.unitSecondCode)(tag))
        Some(CVCodes.unitSecondCode)
      else if (checkAttribute(unitAccessionAttribute, CVCodes.unitMinuteCode)(tag))
        Some(CVCodes.unitMinuteCode)
      else None
  ).reduce((a, b) => a match {
    // Keeps the first Some found, so for units [None, minute, second] the result is minute.
    case None => b
    case _    => a
  })

  lazy val timeFactor = scanTimeUnit.map(code => code match {
    // Minutes are converted to seconds, so a time of 1.5 becomes 90.0; seconds or no unit leave
    // values unchanged.
    case CVCodes.unitMinuteCode => 60.0
    case _                      => 1.0
  }).getOrElse(1.0)

  /**
   * zip drops trailing entries when the time and intensity arrays differ in length.
   */
  def simple(cbp: ChromatogramBuildingParameters): SimpleChromatogram = new SimpleChromatogram(mzChannel, timeArray.zip(intensityArray), cbp.minPeakSearchWidth, cbp.peakDetectionSigmas, cbp.peakWindow)
}
