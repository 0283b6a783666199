/*
 * Checks PeakFinder on sampled Gaussians: the moments of a single peak, that a peak window keeps a
 * second peak's points out, and that fewer than two points make it throw.
 */
package org.renvero.romance.analysis

import org.junit.Assert._
import org.junit.Test

class PeakFinderTest {
  /**
   * Gives 401 points at x = 0, 0.1, ..., 40. The exponent divides by 8 = 2 * 2², so sigma is 2.
   */
  private def gaussian(centre: Double, height: Double) =
    (0 to 400).map(_ * 0.1).map(x => (x, height * math.exp(-(x - centre) * (x - centre) / 8))).toVector

  @Test def gaussianMoments(): Unit = {
    val peak = PeakFinder(gaussian(20, 1), peakDetectionSigmas = 5)
    assertEquals(19.95, peak.mean, 0.01)
    assertEquals(2.0, peak.sigma, 0.01)
    assertEquals(3.0, peak.kurtosis, 0.01)
  }

  @Test def peakWindowLeavesOutsidePointsOut(): Unit = {
    val twoPeaks = gaussian(10, 5).zip(gaussian(30, 1)).map { case ((x, y1), (_, y2)) => (x, y1 + y2) }
    assertEquals(29.95, PeakFinder(twoPeaks, peakDetectionSigmas = 5, peakWindow = Some((20, 40))).mean, 0.01)
  }

  @Test def fewerThanTwoPointsThrow(): Unit = {
    assertThrows(classOf[Exception], () => PeakFinder(gaussian(20, 1), peakWindow = Some((20, 20.05))))
    assertThrows(classOf[Exception], () => PeakFinder(Vector.empty))
  }
}
