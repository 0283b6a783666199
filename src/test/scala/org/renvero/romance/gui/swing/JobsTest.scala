/*
 * Drives the Swing frames end to end. Each test creates and clicks components on the
 * event-dispatch thread through onEDT, then polls from the test thread with waitFor until a button
 * is enabled or relabelled, since loading and converting finish later. The data has 60 scans with
 * channels 100, 200 and 300, where channel 200 is flat at 5. Conversion tests compare output scan
 * times with values from the mobility helper. closeWindows disposes every window after each test.
 */
package org.renvero.romance.gui.swing

import java.awt.EventQueue
import java.awt.Window
import java.io.File
import java.util.Arrays
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JTextField
import org.junit.After
import org.junit.Assert._
import org.junit.Test
import org.renvero.romance.MzML
import org.renvero.romance.gui.InspectorFrameImpl
import org.renvero.romance.gui.MobilityParserPanelImpl
import org.renvero.romance.parsers.importers.ChromatogramBuildingParameters
import org.renvero.romance.parsers.importers.ChromatogramMzMLReader
import org.renvero.romance.parsers.importers.SpectraMzMLReader

/**
 * Each job through the frames that MainFrame opens, on a file where the marker m/z 100 peaks at
 * 30 s and the secondary marker m/z 300 at 50 s.
 */
class JobsTest {
  /**
   * The scan times are 10.0 to 69.0 in steps of 1.
   */
  private val times = (0 until 60).map(10.0 + _)
  /**
   * A baseline of 1 plus a Gaussian of height 1000 whose exponent divides by 8, so sigma is 2 s;
   * peak(30, 30) = 1001.
   */
  private def peak(t: Double, centre: Double) = 1 + 1000 * math.exp(-(t - centre) * (t - centre) / 8)
  /**
   * This is a def, so each call writes a fresh file in a new folder, and a test's listing of that
   * folder shows only its own outputs.
   */
  private def spectraFile = MzML.spectra(times.indices.map(i =>
    MzML.spectrum(i, times(i), Seq(100, 200, 300), Some(Seq(peak(times(i), 30), 5, peak(times(i), 50))))))
  private val parent = new MainFrame
  /**
   * invokeAndWait blocks the test thread until the task has run on the event-dispatch thread, and
   * rethrows its failure wrapped in InvocationTargetException.
   */
  private def onEDT(task: => Unit) = EventQueue.invokeAndWait(() => task)
  /**
   * Polls every 50 ms and fails with "timed out" after 30 s.
   */
  private def waitFor(condition: => Boolean) = {
    val end = System.currentTimeMillis + 30000
    while (!condition) {
      assertTrue("timed out", System.currentTimeMillis < end)
      Thread.sleep(50)
    }
  }

  @After def closeWindows(): Unit = onEDT(Window.getWindows.foreach(_.dispose()))

  @Test def inspect(): Unit = {
    var frame: InspectorFrameImpl = null
    onEDT(frame = new InspectorFrameImpl(parent, spectraFile))
    waitFor(frame.loadMzSpectrumButton.isEnabled)
    assertEquals("60", frame.spectraCountLabel.getText)
    def load(field: JTextField, button: JButton, text: String) = {
      onEDT { field.setText(text); button.doClick() }
      waitFor(button.isEnabled)
    }
    // Entering "2" is expected to show the spectrum with index 1, which has id scan=2 and time
    // 11.0 s.
    load(frame.loadMzSpectrumField, frame.loadMzSpectrumButton, "2")
    val info = frame.infoTextArea.getText
    assertTrue(info, info.contains("Id: scan=2\nScan time (s): 11.0\nm/z points: 3\nintensity points: 3\n"))
    // The channel-100 integral is expected to be the plain sum of peak(t, 30) over all 60 scan
    // times.
    load(frame.loadTimeSpectrumField, frame.loadTimeSpectrumButton, "100")
    assertEquals(times.map(peak(_, 30)).sum, frame.timeIntegralLabel.getText.toDouble, 1e-6)
    // Non-numeric input must show NumberFormatException in the status label and still re-enable
    // both buttons.
    onEDT { frame.loadMzSpectrumField.setText("two"); frame.loadMzSpectrumButton.doClick() }
    waitFor(frame.statusLabel.getText.contains("NumberFormatException"))
    waitFor(frame.loadMzSpectrumButton.isEnabled && frame.loadTimeSpectrumButton.isEnabled)
    onEDT(frame.dispose())
  }

  /**
   * Length 1 and voltage 30 give the factor 60 * 1 * 1 / 30 = 2 used by mobility.
   */
  private def config(file: File) = {
    val config = new MobilityParserConfig
    config.mzChannel = 100
    config.markerMobility = 0.01
    config.timeWindow = 0.5
    config.markerHighTime = 1000
    config.secondaryMzChannel = 300
    config.secondaryMobility = 0.004
    config.capillaryLength = 1
    config.voltage = 30
    config.suffix = "mob"
    config.suffixSecondary = ""
    config.outputDir = file
    config
  }
  // With the marker peak at 30 s: markerMobility + 60 * length * length / voltage * (1 / t - 1 / 30)
  private def mobility(t: Double) = 0.01 + 2 * (1 / t - 1 / 30.0)
  // Scans before half the zero-mobility time (35.3 s) are discarded.
  private def expected(times: Seq[Double]) = times.filter(_ >= 17.65).map(mobility)

  /**
   * Converts one file once its panel is ready, with the peak times set as a click on the plots
   * sets them, and returns the frame with the files it wrote.
   */
  private def convert(file: File, config: MobilityParserConfig, settings: String = "") = MzML.withSettings(settings) {
    var frame: MobilityParserFrame = null
    onEDT(frame = new MobilityParserFrame(parent, Arrays.asList(file), config))
    waitFor(frame.runButton.isEnabled)
    // Component 0 is the panel of the first file given to the frame.
    val panel = frame.mainPanel.getComponent(0).asInstanceOf[MobilityParserPanelImpl]
    onEDT {
      panel.peakTimeField.setText("30.0")
      panel.secondaryPeakField.setText("50.0")
      frame.runButton.doClick()
    }
    // The run button's text turns to "Close" when the run has ended.
    waitFor(frame.runButton.getText == "Close")
    onEDT(frame.dispose())
    // Returns the sorted names of every file in the input's folder, so tests can assert exactly
    // which files were written.
    file.getParentFile.listFiles.map(_.getName).sorted.toList
  }

  /**
   * Returns each spectrum's scan time in seconds, in file order; in converted files these values
   * are mobilities.
   */
  private def scanTimes(file: File) = {
    val reader = new SpectraMzMLReader(file, ChromatogramBuildingParameters(0.5))
    try { (0 until reader.spectraCount).map(reader.loadSpectrum(_).scanTimeSeconds) } finally reader.close
  }

  /**
   * Checks the sizes first, so that zip cannot silently drop extra values, then compares pairwise
   * within 1e-9.
   */
  private def assertClose(expected: Seq[Double], actual: Seq[Double]) = {
    assertEquals(expected.size, actual.size)
    expected.zip(actual).foreach { case (e, a) => assertEquals(e, a, 1e-9) }
  }

  @Test def convertSpectraWithOneMarker(): Unit = {
    val file = spectraFile
    assertEquals(List("run.mzML", "run_mob_negative.mzML", "run_mob_positive.mzML"), convert(file, config(file)))
    val positive = scanTimes(new File(file.getParentFile, "run_mob_positive.mzML"))
    // The scan at 30 s must carry exactly markerMobility, since mobility(30) = 0.01 + 2 * 0 =
    // 0.01.
    assertTrue(positive.exists(t => math.abs(t - 0.01) < 1e-9))
    // Positive mobilities are expected in ascending order. Negative ones are stored negated, so
    // the 69 s scan, where mobility(69) = 0.01 + 2 * (1/69 - 1/30) ≈ -0.0277, appears in the
    // negative file as about 0.0277.
    assertClose(expected(times).filter(_ >= 0).sorted, positive)
    assertClose(expected(times).filter(_ < 0).map(-_).sorted, scanTimes(new File(file.getParentFile, "run_mob_negative.mzML")))
  }

  @Test def convertSpectraWithSecondaryMarker(): Unit = {
    val file = spectraFile
    val withSecondary = config(file)
    withSecondary.useSecondary = true
    withSecondary.suffixSecondary = "sec"
    // The secondary output name joins suffix and suffixSecondary, giving "mobsec".
    assertTrue(convert(file, withSecondary).contains("run_mobsec_positive.mzML"))
    // Some scan must equal secondaryMobility 0.004 exactly.
    assertTrue(scanTimes(new File(file.getParentFile, "run_mobsec_positive.mzML")).exists(t => math.abs(t - 0.004) < 1e-9))
  }

  @Test def convertChromatogramFile(): Unit = {
    val file = MzML.chromatograms(Seq(MzML.chromatogram(0, 100, times, times.map(peak(_, 30))),
      MzML.chromatogram(1, 300, times, times.map(peak(_, 50)))))
    val chromatograms = config(file)
    chromatograms.chromatogramFile = true
    convert(file, chromatograms)
    val reader = new ChromatogramMzMLReader(new File(file.getParentFile, "run_mob_positive.mzML"), ChromatogramBuildingParameters(0.5))
    try {
      assertEquals(List(100.0, 300.0), reader.getMzChannels.sorted)
      // Both channels' time arrays must hold the same non-negative, ascending mobilities as the
      // spectra output.
      reader.getMzChannels.foreach(mz => assertClose(expected(times).filter(_ >= 0).sorted, reader.getChromatogram(mz).get.timeArray))
    } finally reader.close
  }

  @Test def rawCopy(): Unit = {
    val file = spectraFile
    assertEquals(List("run.mzML", "run_mob_rawcopy.mzML"), convert(file, config(file), "rawCopy=true"))
    // The raw copy has one time per input scan, computed as mobility of the input time, in input
    // order, with no 17.65 s cutoff.
    assertClose(times.map(mobility), scanTimes(new File(file.getParentFile, "run_mob_rawcopy.mzML")))
    val copy = new SpectraMzMLReader(new File(file.getParentFile, "run_mob_rawcopy.mzML"), ChromatogramBuildingParameters(0.5))
    // The first spectrum of the copy is expected to have id "scan=59".
    try assertEquals("scan=59", copy.loadSpectrum(0).id) finally copy.close
  }

  @Test def fileThatIsNotMzMLIsNotConverted(): Unit = MzML.withSettings("") {
    val good = spectraFile
    val file = MzML.write("not mzML")
    var frame: MobilityParserFrame = null
    onEDT(frame = new MobilityParserFrame(parent, Arrays.asList(good, file), config(good)))
    waitFor(frame.runButton.isEnabled)
    // Component 1 is the panel of the second, non-mzML file; its load failure must already show in
    // its log before the run.
    val panel = frame.mainPanel.getComponent(1).asInstanceOf[MobilityParserPanelImpl]
    assertTrue(panel.logLabel.getText.contains("Exception"))
    onEDT(frame.runButton.doClick())
    waitFor(frame.runButton.getText == "Close")
    // The summary dialog is found among the visible windows, and its first component is the label
    // with the count.
    val summary = Window.getWindows.collect { case d: FilesParsedDialog if d.isVisible => d.getContentPane.getComponent(0) }
    assertEquals("1 of 2 files converted successfully", summary.head.asInstanceOf[JLabel].getText)
    assertTrue(new File(good.getParentFile, "run_mob_positive.mzML").exists)
    onEDT(frame.dispose())
  }
}
