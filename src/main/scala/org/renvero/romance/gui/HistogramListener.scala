package org.renvero.romance.gui

/**
 * Told what a Histogram shows and where the user points: xMouse is the x under the pointer,
 * (xVal, yVal) the data point nearest to it.
 */
trait HistogramListener {
  def updateMouse(xMouse: Double, xVal: Double, yVal: Double): Unit
  def updateBounds(xMin: Double, xMax: Double, total: Double): Unit = {}
  def clicked(xMouse: Double, xVal: Double, yVal: Double): Unit = {}
}
