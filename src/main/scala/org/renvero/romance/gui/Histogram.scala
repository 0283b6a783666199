package org.renvero.romance.gui

import java.awt.Color
import java.awt.Graphics
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JPanel
import org.renvero.romance.analysis.PeakParameters

/**
 * Draws each (x, y) point as a bar, scaled to the panel, with low and high as vertical lines and
 * the peak's moments as text. set may be called from any thread: it touches only this panel.
 */
class Histogram(listener: HistogramListener) extends JPanel {
  @volatile private var data = Vector.empty[(Double, Double)]
  @volatile private var low, high: Option[Double] = None
  @volatile private var peakInfo: Option[PeakParameters] = None
  @volatile private var xMin, xMax = 0.0

  def set(data: Vector[(Double, Double)], low: Option[Double] = None, high: Option[Double] = None,
    peakInfo: Option[PeakParameters] = None): Unit = {
    if (data.nonEmpty) {
      xMin = data.map(_._1).min
      xMax = data.map(_._1).max
    }
    this.low = low
    this.high = high
    this.peakInfo = peakInfo
    this.data = data
    repaint()
    if (data.nonEmpty) listener.updateBounds(xMin, xMax, data.map(_._2).sum)
  }

  private def toPixel(x: Double) = ((x - xMin) / (xMax - xMin) * (getWidth - 1)).toInt

  override def paintComponent(g: Graphics): Unit = {
    super.paintComponent(g)
    val points = data
    if (points.nonEmpty) {
      val yMax = points.map(_._2).max
      val bottom = getHeight - 1
      // The top 20 pixels are kept for the peak text.
      points.foreach { case (x, y) => g.drawLine(toPixel(x), bottom, toPixel(x), bottom - (y / yMax * (bottom - 20)).toInt) }
      g.setColor(Color.RED)
      (low ++ high).foreach(x => g.drawLine(toPixel(x), 0, toPixel(x), bottom))
      peakInfo.foreach(p => g.drawString("mean %.4f  sigma %.4f  kurtosis %.4f".format(p.mean, p.sigma, p.kurtosis), 5, 15))
    }
  }

  private def report(e: MouseEvent, call: (Double, Double, Double) => Unit): Unit = {
    val points = data
    if (points.nonEmpty) {
      val xMouse = xMin + e.getX * (xMax - xMin) / (getWidth - 1)
      val (xVal, yVal) = points.minBy { case (x, _) => math.abs(x - xMouse) }
      call(xMouse, xVal, yVal)
    }
  }

  private val mouse = new MouseAdapter {
    override def mouseMoved(e: MouseEvent): Unit = report(e, listener.updateMouse)
    override def mouseClicked(e: MouseEvent): Unit = report(e, listener.clicked)
  }
  addMouseListener(mouse)
  addMouseMotionListener(mouse)
}
