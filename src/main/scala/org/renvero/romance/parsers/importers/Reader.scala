/*
 * Reads mzML files by first indexing the byte ranges of selected XML tag blocks, then decoding
 * single blocks on demand. AbstractMzMLReader owns one RandomAccessFile and the tag index built at
 * construction; subclasses read blocks through loadXmlForTag and implement getSimpleChromatogram.
 * ChromatogramMzMLReader parses every chromatogram block up front into a map keyed by m/z channel,
 * while SpectraMzMLReader builds a chromatogram on each call by scanning every spectrum. The file
 * stays open until close is called.
 */
package org.renvero.romance.parsers.importers
import java.io.File
import java.io.RandomAccessFile
import org.renvero.romance.parsers.XMLTags
import org.renvero.romance.gui.RomancePreferences

/**
 * The m/z tolerance drives channel matching; the peak settings are handed to every
 * SimpleChromatogram; progressCallback receives (current index, total).
 */
case class ChromatogramBuildingParameters(
  val mzTolerance: Double,
  val minPeakSearchWidth: Double = 0,
  val peakDetectionSigmas: Double = 2.5,
  val peakWindow: Option[(Double, Double)] = None,
  val progressCallback: (Integer, Integer) => Unit = (x, y) => ())

abstract class AbstractMzMLReader(
    val target: File,
    val chromatogramBuildingParameters: ChromatogramBuildingParameters,
    progressCallback: (Double, Integer) => Unit) {
  /**
   * The seek position is shared state, so every seek and read pair must run under ReadLock.
   */
  protected val rFile = new RandomAccessFile(target, "r")
  // Guards seeking and reading on the shared file handle
  private object ReadLock
  def close = ReadLock.synchronized { rFile.close }
  // A reader that fails while it is built closes its file before the failure goes on.
  protected val tagLocations = try ReadLock.synchronized {
    XmlTagBlockFinder(rFile, List(
      XMLTags.cvListTag,
      XMLTags.descriptionTag,
      XMLTags.softwareTag,
      XMLTags.instrumentTag,
      XMLTags.processingTag,
      XMLTags.spectrumTag,
      XMLTags.chromatogramTag),
      progressCallback = progressCallback)
  } catch { case ex: Exception => close; throw ex }
  def getSimpleChromatogram(mzChannel: Double): SimpleChromatogram
  def loadXmlForTag(tag: String, index: Int = 0): String = {
    // An unknown tag or an out-of-range index yields "" instead of an error.
    if (tagLocations.contains(tag) && index >= 0 && index < tagLocations(tag).size) {
      val block = tagLocations(tag)(index)
      val buffer = new Array[Byte]((block.end - block.start).toInt)
      // Seek and read share one lock so no other thread can move the file pointer between them.
      ReadLock.synchronized {
        rFile.seek(block.start)
        rFile.read(buffer)
      }
      new String(buffer, XmlTagBlockFinder.encoding)
    } else ""
  }
}

class ChromatogramMzMLReader(target: File, cbp: ChromatogramBuildingParameters,
    progressCallback: (Double, Integer) => Unit = (x, y) => ())
    extends AbstractMzMLReader(target, cbp, progressCallback) {

  def getMzChannels = chromatogramMap.keys.toList

  // Exact channel first, otherwise any channel within the m/z tolerance
  def getChromatogram(mzChannel: Double) =
    chromatogramMap.get(mzChannel) match {
      case s @ Some(_) => s
      // The fallback bounds are inclusive, and the first key in map iteration order wins, not the
      // nearest one.
      case None => chromatogramMap.keys.filter { x =>
        x <= mzChannel + chromatogramBuildingParameters.mzTolerance &&
          x >= mzChannel - chromatogramBuildingParameters.mzTolerance
      }.headOption match {
        case Some(x) => Some(chromatogramMap(x))
        case None => None
      }
    }

  lazy val chromatogramCount = tagLocations(XMLTags.chromatogramTag).size

  override def getSimpleChromatogram(mzChannel: Double) = {
    // An unmatched channel gives an empty chromatogram with the same peak settings.
    getChromatogram(mzChannel).map(_.simple(cbp)).getOrElse(
      new SimpleChromatogram(mzChannel, Vector.empty, chromatogramBuildingParameters.minPeakSearchWidth,
        chromatogramBuildingParameters.peakDetectionSigmas, chromatogramBuildingParameters.peakWindow))
  }

  /**
   * Built in the constructor after tagLocations, reading every chromatogram block; if two blocks
   * share an mzChannel, toMap keeps the last.
   */
  private val chromatogramMap: Map[Double, Chromatogram] = try {
    (0 until chromatogramCount).map(i => {
      chromatogramBuildingParameters.progressCallback(i, chromatogramCount)
      new Chromatogram(loadXmlForTag(XMLTags.chromatogramTag, i))
    }).map(chromatogram => chromatogram.mzChannel -> chromatogram).toMap
  } catch { case ex: Exception => close; throw ex }
}

class SpectraMzMLReader(target: File, cbp: ChromatogramBuildingParameters,
    progressCallback: (Double, Integer) => Unit = (x, y) => ())
    extends AbstractMzMLReader(target, cbp, progressCallback) {
  lazy val spectraCount = tagLocations(XMLTags.spectrumTag).size
  def loadSpectrum(index: Int) = {
    new SpectrumReader(loadXmlForTag(XMLTags.spectrumTag, index))
  }
  /**
   * Compares pairs by distance only; on a tie, min keeps its first argument, the lower index.
   */
  private val mzOrd = Ordering.by { (distanceAndIndex: (Double, Int)) => distanceAndIndex._1 }
  // For each spectrum, the intensity of the peak closest to mzChannel within tolerance (0 if none)
  override def getSimpleChromatogram(mzChannel: Double) = new SimpleChromatogram(mzChannel, (0 until spectraCount).map(i => {
    try {
      val s = loadSpectrum(i)
      val sT = s.scanTimeSeconds
      // Progress is reported only after the spectrum has loaded.
      cbp.progressCallback(i, spectraCount)
      // With mzChannel 500, tolerance 0.01 and mzArray [499.995, 500.004], the distances are 0.005
      // and 0.004, so index 1's intensity is used. No peak under the strict bound, or an index
      // past intensityArray, gives 0.0.
      Some((sT, (s.mzArray.map { x => math.abs(x - mzChannel) }.zipWithIndex.
        filter(_._1 < chromatogramBuildingParameters.mzTolerance).reduceOption(mzOrd.min(_, _)) flatMap { x =>
          s.intensityArray.lift(x._2)
        }).getOrElse(0.0)))
    } catch {
      case x: MissingArrayMzMLException => {
        // With ignoreMissingArrays set, the spectrum becomes None and flatten drops it, so its
        // scan time is absent from the series.
        if (!RomancePreferences.get.ignoreMissingArrays)
          throw x
        None
      }
    }
  }).flatten.toVector, chromatogramBuildingParameters.minPeakSearchWidth,
    chromatogramBuildingParameters.peakDetectionSigmas, chromatogramBuildingParameters.peakWindow)
}
