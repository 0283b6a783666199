/*
 * Loads a mass-spectrometry mzML file in the background, shows the marker chromatogram(s) as
 * histograms, and on request writes new files where each scan time is converted to a mobility. The
 * constructor starts a Future that picks a chromatogram or spectra reader, extracts the marker
 * traces and builds the histograms, then hands them to the Swing event thread, which pre-fills the
 * peak-time fields and marks the panel ready. doParse reads those fields and writes either one
 * raw-copy file or separate positive and negative files. The fields reader, rawData and
 * loadAllright are written by the loading Future and read later by doParse.
 */
package org.renvero.romance.gui

import java.awt.EventQueue
import scala.concurrent.ExecutionContext.Implicits.global
import scala.collection.mutable.ArrayBuffer
import scala.concurrent.Future
import scala.util.Failure
import scala.util.Success
import org.renvero.romance.gui.swing.MobilityParserConfig
import org.renvero.romance.gui.swing.MobilityParserFrame
import org.renvero.romance.gui.swing.MobilityParserPanel
import org.renvero.romance.parsers.CVCodes
import org.renvero.romance.parsers.XMLTags
import org.renvero.romance.parsers.export.ChromatogramArray
import org.renvero.romance.parsers.export.ChromatogramData
import org.renvero.romance.parsers.export.ChromatogramMzMLWriter
import org.renvero.romance.parsers.export.MzMLWriter
import org.renvero.romance.parsers.export.RawMapper
import org.renvero.romance.parsers.export.RawMapperStart
import org.renvero.romance.parsers.export.SpectrumArray
import org.renvero.romance.parsers.export.SpectrumData
import org.renvero.romance.parsers.importers.AbstractMzMLReader
import org.renvero.romance.parsers.importers.ChromatogramBuildingParameters
import org.renvero.romance.parsers.importers.ChromatogramMzMLReader
import org.renvero.romance.parsers.importers.SpectraMzMLReader
import java.awt.Dimension
import java.io.File

/**
 * Construction sizes and shows or hides widgets, packs the parent frame, then begins loading at
 * once; progress goes back to the parent through checkReady and notifyFinished.
 */
class MobilityParserPanelImpl(parent: MobilityParserFrame, target: File, config: MobilityParserConfig) extends MobilityParserPanel {
  private val preferences = RomancePreferences.get()
  titleLabel.setText(target.getName)
  logLabel.setText("Opening file...")
  histogramContainer.setPreferredSize(new Dimension(preferences.thumbnailW, preferences.thumbnailH))
  histogramContainerSecondMarker.setPreferredSize(new Dimension(preferences.thumbnailW, preferences.thumbnailH))
  // The secondary histogram, field and label are shown only when a second marker is configured.
  histogramContainerSecondMarker.setVisible(config.useSecondary)
  secondaryPeakField.setVisible(config.useSecondary)
  secondaryPeakLabel.setVisible(config.useSecondary)
  parent.pack
  /**
   * Read by the parent through isReady; setReady and finish change it on the event thread.
   */
  private var ready = false
  /**
   * Stays null until the loading Future assigns it, which is why close checks for null.
   */
  private var reader: AbstractMzMLReader = null
  private var rawData: Vector[(Double, Double)] = null
  private var rawDataSecondary: Vector[(Double, Double)] = null
  /**
   * Set true only after the histograms are installed; doParse refuses to run otherwise, and its
   * failure branch notifies the parent only when this is true, because a failed load has already
   * reported through finish.
   */
  private var loadAllright = false
  private val selectedPositiveIndices = new ArrayBuffer[Int]
  private val selectedNegativeIndices = new ArrayBuffer[Int]
  def isReady: java.lang.Boolean = ready
  /**
   * Posting to the event thread keeps the flag change and the parent's checkReady together on the
   * Swing thread.
   */
  private def setReady(r: Boolean): Unit = EventQueue.invokeLater(() => { ready = r; parent.checkReady })
  /**
   * Marks the panel ready even on failure, so the parent can move on, and reports the outcome.
   */
  private def finish(success: Boolean): Unit = EventQueue.invokeLater(() => { ready = true; parent.checkReady; parent.notifyFinished(success) })
  def log(text: String): Unit = EventQueue.invokeLater(() => logLabel.setText(text))
  def close: Unit = if (reader != null) reader.close
  /**
   * The marker time window comes from markerLowTime to markerHighTime; the callback logs a 1-based
   * spectrum number.
   */
  private val chromaBuildParams = new ChromatogramBuildingParameters(preferences.mzTolerance,
    preferences.minPeakSearchWidth, preferences.peakDetectionSigmas, Some(config.markerLowTime, config.markerHighTime),
    (i, j) => log("Markers: reading spectrum " + (i + 1) + "/" + j))
  Future {
    // Indexing progress is logged only when the tag count is a multiple of 10; a fraction of
    // 0.4567 shows as "45.7%".
    reader = if (config.chromatogramFile) new ChromatogramMzMLReader(target, chromaBuildParams, (fraction, tagCount) => {
      if (tagCount % 10 == 0)
        log("Indexing " + "%.1f".format(100 * fraction) + "%, " + tagCount + " tags found")
    }) else new SpectraMzMLReader(target, chromaBuildParams, (fraction, tagCount) => {
      if (tagCount % 10 == 0)
        log("Indexing " + "%.1f".format(100 * fraction) + "%, " + tagCount + " tags found")
    })
    val chroma = reader.getSimpleChromatogram(config.mzChannel)
    // Without a second marker the primary chromatogram is reused, so the hidden second histogram
    // just mirrors the first.
    val chromaSecondary = if (config.useSecondary)
      reader.getSimpleChromatogram(config.secondaryMzChannel)
    else chroma
    val data = chroma.timesAndCounts
    // Kept for spectra-mode parsing, which selects spectra by these scan times.
    rawData = data
    val dataSecondary = chromaSecondary.timesAndCounts
    rawDataSecondary = dataSecondary
    // Hovering shows the cursor time; clicking copies it, with 4 decimals, into the main peak
    // field.
    val histogram = new Histogram(new HistogramListener {
      def updateMouse(xMouse: Double, xVal: Double, yVal: Double) =
        cursorTimeLabel.setText("%1.4f".format(xMouse))
      override def clicked(xMouse: Double, xVal: Double, yVal: Double) =
        peakTimeField.setText("%1.4f".format(xMouse))
    })
    histogram.set(data)
    val mean = chroma.peakInfo.mean
    val sigma = chroma.peakInfo.sigma
    // Marks the detected peak as mean ± 3 sigma; a mean of 5.0 with sigma 0.2 gives 4.4 to 5.6.
    histogram.set(data, Some(mean - 3 * sigma), Some(mean + 3 * sigma), Some(chroma.peakInfo))
    val histogramSecondary = new Histogram(new HistogramListener {
      def updateMouse(xMouse: Double, xVal: Double, yVal: Double) =
        cursorTimeLabel.setText("%1.4f".format(xMouse))
      override def clicked(xMouse: Double, xVal: Double, yVal: Double) =
        secondaryPeakField.setText("%1.4f".format(xMouse))
    })
    histogramSecondary.set(dataSecondary)
    val meanSecondary = chromaSecondary.peakInfo.mean
    val sigmaSecondary = chromaSecondary.peakInfo.sigma
    histogramSecondary.set(dataSecondary, Some(meanSecondary - 3 * sigmaSecondary), Some(meanSecondary +
      3 * sigmaSecondary), Some(chromaSecondary.peakInfo))
    (chroma, histogram, chromaSecondary, histogramSecondary)
  } onComplete {
    // Swing components are added on the event thread; any exception there ends loading through
    // finish(false).
    case Success((chroma, histogram, chromaSecondary, histogramSecondary)) => EventQueue.invokeLater(() => {
      try {
        histogramContainer.add(histogram)
        histogramContainer.validate
        histogramContainerSecondMarker.add(histogramSecondary)
        histogramContainerSecondMarker.validate
        val mean = chroma.peakInfo.mean
        val meanSecondary = chromaSecondary.peakInfo.mean
        // The detected means pre-fill the peak fields, and the user may replace them by clicking a
        // histogram or typing.
        peakTimeField.setText("%1.4f".format(mean))
        secondaryPeakField.setText("%1.4f".format(meanSecondary))
        log("Done loading")
        setReady(true)
        loadAllright = true
      } catch {
        case ex: Exception => { ex.printStackTrace; log(ex.toString); finish(false) }
      }
    })
    case Failure(exception) => { exception.printStackTrace; log(exception.toString); finish(false) }
  }
  def doParse: Unit = Future {
    setReady(false)
    if (loadAllright) {
      val peakTime = peakTimeField.getText.toDouble
      val secondaryPeakTime = secondaryPeakField.getText.toDouble
      if (preferences.rawCopy) rawParse(peakTime, secondaryPeakTime,
        makeOutputFilename(reader.target, config.suffix + config.suffixSecondary + "_rawcopy"))
      else {
        cleanParseSpectra(peakTime, secondaryPeakTime, makeOutputFilename(reader.target, config.suffix + config.suffixSecondary + "_positive"), true)
        cleanParseSpectra(peakTime, secondaryPeakTime, makeOutputFilename(reader.target, config.suffix + config.suffixSecondary + "_negative"), false)
      }; log("Written parsed file")
    } else throw new Exception("File not loaded, could not parse")
  } onComplete {
    case Success(_) => { setReady(true); parent.notifyFinished(true) }
    // Readiness is restored in every case so the user can retry after correcting a field.
    case Failure(exception) => { exception.printStackTrace; log(exception.toString); setReady(true); if (loadAllright) parent.notifyFinished(false) }
  }
  /**
   * "run.mzML" with suffix "A_positive" becomes "run_A_positive.mzML"; a name without a dot gets
   * "_suffix" appended. When outputDir is not a directory, its parent directory is used.
   */
  private def makeOutputFilename(f: File, suffix: String): File = {
    val outputDir = if (config.outputDir.isDirectory) config.outputDir else config.outputDir.getParentFile
    val targetName = f.getName
    val pointIndex = targetName.lastIndexOf(".")
    new File(outputDir.getAbsolutePath + File.separator + (if (pointIndex >= 0) targetName.substring(0, pointIndex) +
      "_" + suffix + targetName.substring(pointIndex, targetName.length) else (targetName + "_" + suffix)))
  }
  private def cleanParseSpectra(
    peakTime: Double,
    secondaryPeakTime: Double, output: File, positive: Boolean): Unit = {
    // Scan times below this crossing time multiplied by config.timeWindow are left out of both
    // outputs.
    val zeroMobilityTime = timeForZeroMobility(peakTime, secondaryPeakTime)
    if (config.chromatogramFile) {
      val cReader = reader.asInstanceOf[ChromatogramMzMLReader]
      val mzs = cReader.getMzChannels.sorted
      // The writer asks for chromatogram i by index, so each chromatogram is loaded only when
      // written, in ascending m/z order.
      new ChromatogramMzMLWriter(output, i => {
        val chroma = cReader.getChromatogram(mzs(i)).get
        // Mobilities are written either as seconds (factor 1) or as minutes (factor 1/60).
        val (timeUnitCV, timeFactor) = if (preferences.parseOutputEquivalentSeconds) (CVCodes.unitSecondCode, 1.0)
        else (CVCodes.unitMinuteCode, 1 / 60.0)
        val timAndIntInWindow = chroma.timeArray.zip(chroma.intensityArray).view.filter(_._1 >= zeroMobilityTime * config.timeWindow).map {
          case (t, intensity) => (t, correctIntensityNormalization(t, intensity, preferences.intensityNormalization))
        }
        val timInWindow = timAndIntInWindow.map(_._1)
        val intInWindow = timAndIntInWindow.map(_._2)
        val mobInWindow = timInWindow.map(mobilityForTime(_, peakTime, secondaryPeakTime) * timeFactor)
        val mobAndInt = mobInWindow.zip(intInWindow)
        // Negative mobilities are mirrored so that both outputs have ascending positive axes
        val mobAndIntFiltered = if (positive) mobAndInt.filter(_._1 >= 0) else mobAndInt.filter(_._1 < 0).map(d => (-d._1, d._2))
        // Sorting is needed because mirrored negative values come out in reverse order.
        val mobAndIntSorted = mobAndIntFiltered.sortBy(_._1)
        val mobFiltered = mobAndIntSorted.map(_._1).toVector
        val intFiltered = mobAndIntSorted.map(_._2).toVector
        val arrLen = mobAndIntFiltered.length
        new ChromatogramData(chroma.mzChannel, chroma, arrLen, List(
          ChromatogramArray(CVCodes.timeArrayCode, Some(timeUnitCV), Left(mobFiltered), preferences.compressArrays),
          ChromatogramArray(CVCodes.intensityArrayCode, None, Left(intFiltered), preferences.compressArrays)))
      }, mzs.length, progressCallback = i => log("Parsing " + (if (positive) "positive" else "negative") + " mobilities, chromatogram " +
        (i + 1) + "/" + mzs.length))
    } else {
      // Keeps the indices of scans past the cutoff whose mobility sign matches the requested
      // output.
      val indices = rawData.map(_._1).zipWithIndex.filter(_._1 >= zeroMobilityTime * config.timeWindow).filter(sT =>
        if (positive) mobilityForTime(sT._1, peakTime, secondaryPeakTime) >= 0
        else mobilityForTime(sT._1, peakTime, secondaryPeakTime) < 0).map(_._2)
      // The positive file lists spectra from the highest matching index down to the lowest.
      val iIndices = if (positive) indices.reverse else indices
      // With no matching spectra, no file is written for that sign.
      if (iIndices.nonEmpty)
        new MzMLWriter(output, i => {
          val spectrum = reader.asInstanceOf[SpectraMzMLReader].loadSpectrum(iIndices(i))
          val (timeUnitCV, timeFactor) = if (preferences.parseOutputEquivalentSeconds) (CVCodes.unitSecondCode, 1.0)
          else (CVCodes.unitMinuteCode, 1 / 60.0)
          val arrLen = spectrum.mzArray.length
          // Negative mobilities are multiplied by -1, so both files hold non-negative values; in
          // raw-array mode the original XML text of each array is copied instead of the decoded
          // values.
          new SpectrumData((if (positive) 1 else -1) * mobilityForTime(spectrum.scanTimeSeconds, peakTime, secondaryPeakTime) * timeFactor,
            timeUnitCV, spectrum, arrLen, List(
              SpectrumArray(CVCodes.mzArrayCode,
                if (!preferences.rawCopyArrays) Left(spectrum.mzArray) else Right(spectrum.xmlMz.toString),
                preferences.compressArrays),
              SpectrumArray(CVCodes.intensityArrayCode,
                if (!preferences.rawCopyArrays) Left(correctIntensityNormalization(spectrum.scanTimeSeconds,
                  spectrum.intensityArray, preferences.intensityNormalization)) else Right(spectrum.xmlIntensity.toString),
                preferences.compressArrays)), spectrum.msLevel.getOrElse(1))
        }, iIndices.length, progressCallback = i => log("Parsing " + (if (positive) "positive" else "negative") +
          " mobilities, spectrum " + (i + 1) + "/" + iIndices.length))
    }
  }
  // Copies the input XML, replacing each spectrum's start time value with its mobility
  private def rawParse(peakTime: Double, secondaryPeakTime: Double, output: File): Unit = {
    // Starts at -1, so cvParams seen before the first spectrum tag are left unchanged.
    var i = -1
    val spectraReader = reader.asInstanceOf[SpectraMzMLReader]
    RawMapper(spectraReader.target, output, "mzML", {
      case (_, RawMapperStart(XMLTags.spectrumTag, attrs)) => {
        i += 1; log("Parsing mobilities, spectrum " + (i + 1) + "/" +
          spectraReader.spectraCount + " (raw copy mode)")
        // The first spectrum gets the highest scan number: with 100 spectra, the first becomes
        // scan=99 and the last scan=0.
        RawMapperStart(XMLTags.spectrumTag, attrs + ("id" -> ("scan=" + (spectraReader.spectraCount - i - 1))))
      }
      case (_, RawMapperStart(XMLTags.cvParamTag, attrs)) =>
        // Only the start-time cvParam inside a known spectrum is rewritten; that spectrum is
        // loaded again to get its scan time, and the value is not scaled by a minute factor.
        RawMapperStart(XMLTags.cvParamTag, if (attrs.get(XMLTags.accessionAttribute).map(CVCodes.startTimeCode.accession.equals(_)).getOrElse(false) && i >= 0 &&
          i < spectraReader.spectraCount) {
          val spectrum = spectraReader.loadSpectrum(i)
          attrs + (XMLTags.valueAttribute -> mobilityForTime(spectrum.scanTimeSeconds, peakTime, secondaryPeakTime).toString)
        } else attrs)
      case (_, other) => other
    })
  }
  private def correctIntensityNormalization(time: Double, intensity: Double, doCorrect: Boolean): Double =
    // Scales by ramp(time)/60; with rampTime 10 and time 35, ramp is 30, so the intensity is
    // halved.
    if (!doCorrect) intensity else intensity * ramp(time) / 60.0
  private def correctIntensityNormalization(time: Double, intensities: Vector[Double], doCorrect: Boolean): Vector[Double] =
    intensities.map(correctIntensityNormalization(time, _, doCorrect))
  /**
   * Equals 60·L²/V; a length of 1 and a voltage of 30 give 2.
   */
  private def invSecondsToEqSeconds = 60.0 * config.capillaryLength * config.capillaryLength / config.voltage
  /**
   * Measures time from the middle of the ramp; a zero result makes the mobility formulas divide by
   * zero, which gives an infinite or NaN Double rather than an exception.
   */
  private def ramp(time: Double) = (time - 0.5 * config.rampTime)
  /**
   * With two markers the result equals markerMobility at scanTime = peakTime and secondaryMobility
   * at scanTime = secondaryPeakTime. With one marker it equals markerMobility at the peak and
   * changes with the reciprocal of ramp(scanTime).
   */
  private def mobilityForTime(scanTime: Double, peakTime: Double, secondaryPeakTime: Double): Double = if (config.useSecondary) {
    val muMainTerm = (scanTime - secondaryPeakTime) * ramp(peakTime) * config.markerMobility
    val muSecondaryTerm = (scanTime - peakTime) * ramp(secondaryPeakTime) * config.secondaryMobility
    val denominator = (peakTime - secondaryPeakTime) * ramp(scanTime)
    (muMainTerm - muSecondaryTerm) / denominator
  } else config.markerMobility + invSecondsToEqSeconds * (1 / ramp(scanTime) - 1 / ramp(peakTime))
  // Scan time at which the computed mobility crosses zero
  private def timeForZeroMobility(peakTime: Double, secondaryPeakTime: Double): Double = if (config.useSecondary) {
    val numA = ramp(peakTime) * secondaryPeakTime * config.markerMobility
    val numB = ramp(secondaryPeakTime) * peakTime * config.secondaryMobility
    val den = ramp(peakTime) * config.markerMobility - ramp(secondaryPeakTime) * config.secondaryMobility
    (numA - numB) / den
  } else {
    val den = 1 - ramp(peakTime) * config.markerMobility / invSecondsToEqSeconds
    0.5 * config.rampTime + ramp(peakTime) / den
  }
}
