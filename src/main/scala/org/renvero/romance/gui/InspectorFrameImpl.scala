/*
 * Opens an inspector window for one mzML file and loads it in a background Future, using
 * chromatogram settings from RomancePreferences and reporting progress through log. Once loading
 * succeeds, the event thread shows the spectrum count and enables the buttons. Each button reads a
 * field and runs its work off the event thread through makeParallelButtonListener. The spectrum
 * button shows one spectrum's m/z and intensity pairs, and the time button shows a chromatogram
 * for a chosen m/z. The buttons stay disabled until the data field has been set, so clicks cannot
 * reach a null reader.
 */
package org.renvero.romance.gui

import java.awt.EventQueue
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.io.File
import scala.concurrent.Future
import scala.concurrent.ExecutionContext.Implicits.global
import scala.util.Failure
import scala.util.Success
import org.renvero.romance.gui.swing.InspectorFrame
import org.renvero.romance.gui.swing.MainFrame
import org.renvero.romance.parsers.importers.ChromatogramBuildingParameters
import org.renvero.romance.parsers.importers.SimpleChromatogram
import org.renvero.romance.parsers.importers.SpectraMzMLReader

class InspectorFrameImpl(parent: MainFrame, target: File) extends InspectorFrame {
  setTitle(target.getName)
  // Buttons and closing are switched back on only in the Success branch below, so after a failed
  // load they stay off.
  setButtonsEnabled(false)
  private var data: SpectraMzMLReader = null
  Future {
    log("Loading " + target.getName)
    val cbp = new ChromatogramBuildingParameters(
      RomancePreferences.get.mzTolerance,
      RomancePreferences.get.minPeakSearchWidth,
      RomancePreferences.get.peakDetectionSigmas,
      None,
      (i, j) => log("Reading spectrum " + (i + 1) + "/" + j))
    data = new SpectraMzMLReader(target, cbp, { (fraction, tagCount) =>
      // Only every tenth tag count is logged (10, 20, 30, and so on), which keeps status updates
      // down; a fraction of 0.4567 prints as "45.7%".
      if (tagCount % 10 == 0)
        log("Indexing " + "%.1f".format(100 * fraction) + "%, " + tagCount + " tags found")
    })
    log("Loaded " + target.getName)
  } onComplete {
    // The Future runs on the global pool, so Swing updates are handed to the event thread with
    // invokeLater.
    case Success(x) => EventQueue.invokeLater(() =>
      try {
        spectraCountLabel.setText(data.spectraCount.toString)
        setButtonsEnabled(true)
        parent.revalidate
        parent.repaint()
      } catch { case e: Exception => e.printStackTrace; log(e.toString) })
    case Failure(e) => e.printStackTrace; log(e.toString)
  }

  val mzHistogram = new Histogram(new HistogramListener {
    def updateMouse(xMouse: Double, xVal: Double, yVal: Double) = {
      mzMzInspectorLabel.setText(xVal.toString)
      mzIntensityInspectorLabel.setText(yVal.toString)
    }
    override def updateBounds(xMin: Double, xMax: Double, total: Double) = mzTotalInspectorLabel.setText(total.toString)
  })
  val timeHistogram = new Histogram(new HistogramListener {
    def updateMouse(xMouse: Double, xVal: Double, yVal: Double) = {
      timeTimeLabel.setText(xVal.toString)
      timeIntensityLabel.setText(yVal.toString)
    }
    override def updateBounds(xMin: Double, xMax: Double, total: Double) = timeIntegralLabel.setText(total.toString)
  })
  mzHistogramPanel.add(mzHistogram)
  timeHistogramPanel.add(timeHistogram)
  loadMzSpectrumButton.addActionListener(makeParallelButtonListener(() => {
    val index = loadMzSpectrumField.getText.toInt
    // The field is 1-based while loadSpectrum takes a 0-based index, so typing 1 loads spectrum 0.
    // Text that is not a number throws here, and the Failure branch logs it and re-enables the
    // buttons.
    val s = data.loadSpectrum(index - 1)
    infoTextArea.setText("Id: " + s.id + "\n" +
      "Scan time (s): " + s.scanTimeSeconds + "\n" +
      "m/z points: " + s.mzArray.length + "\n" +
      "intensity points: " + s.intensityArray.length + "\n" +
      s.cvTags.fold("")(_.toString + "\n" + _.toString) + "\n" +
      s.scanTags.fold("")(_.toString + "\n" + _.toString) + "\n")
    infoTextArea.setCaretPosition(0)
    mzHistogram.set(s.mzArray.zip(s.intensityArray))
    log("Loaded spectrum " + index)
  }, (x: Unit) => {}))
  loadTimeSpectrumButton.addActionListener(makeParallelButtonListener(() => {
    val mz = loadTimeSpectrumField.getText.toDouble
    data.getSimpleChromatogram(mz)
  },
    {
      chroma: SimpleChromatogram =>
        timeHistogram.set(chroma.timesAndCounts, peakInfo = Some(chroma.peakInfo))
        log("Loaded time spectrum")
    }))

  /**
   * Status updates go through invokeLater, so log can be called from background threads.
   */
  def log(text: String) {
    EventQueue.invokeLater(new Runnable {
      def run = statusLabel.setText(text)
    })
  }

  def setButtonsEnabled(state: Boolean) {
    loadMzSpectrumButton.setEnabled(state)
    loadTimeSpectrumButton.setEnabled(state)
    setClosable(state)
  }

  // Runs heavyTask in the background, then hands its result to runInUI on the event thread
  def makeParallelButtonListener[T](heavyTask: () => T, runInUI: T => Unit = (x: T) => {}) = new ActionListener {
    def actionPerformed(evt: ActionEvent) {
      // Disabling the buttons while a task runs allows at most one task per frame at a time.
      setButtonsEnabled(false)
      Future[T] { heavyTask() } onComplete {
        case Success(value) =>
          EventQueue.invokeLater(new Runnable() {
            def run {
              // runInUI runs inside the try, so its exceptions are logged and the buttons still
              // come back.
              try {
                runInUI(value)
                setButtonsEnabled(true);
              } catch { case e: Exception => e.printStackTrace; log(e.toString); setButtonsEnabled(true) }
            }
          })
        case Failure(t) => t.printStackTrace; log(t.toString); setButtonsEnabled(true)
      }
    }
  }
  override def dispose() {
    // data stays null if the reader was never built, for example when loading threw.
    if (data != null)
      data.close
    super.dispose
  }
}
