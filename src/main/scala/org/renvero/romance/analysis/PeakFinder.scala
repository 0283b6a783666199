package org.renvero.romance.analysis

object PeakFinder {

  /**
   *  This peak finding algorithm is based on the calculation of the peak moments. The initial
   *  assumption is that only one Gaussian-like peak generates the data. The procedure starts
   *  from the interval with the highest rate y/dx and keeps adding neighbouring intervals in the
   *  -x and +x directions while the half width of the covered range stays below either the
   *  minimum search width or the given multiple of the resulting sigma.
   *
   *
   *  @param input: A vector containing a set of measurements {(x1,y1),(x2,y2),...}
   *  @param minSearchWidth: The half width of the covered range below which contributions are
   *  added without checking them against sigma.
   *  @param peakDetectionSigmas: The distance in multiples of sigma for which the peak will be
   *  assumed to extend from its center. Used to determine when to stop adding contributions.
   *  @param peakWindow: An optional (low, high) range of x to which the input is restricted.
   *
   *  @returns: PeakParameters for the found peak, which (attempts to) contain the complete peak
   *  information.
   */

  def apply(
    input: Vector[(Double, Double)],
    minSearchWidth: Double = 0,
    peakDetectionSigmas: Double = 2.5,
    peakWindow: Option[(Double, Double)] = None) = {
    val sortedInput = input.sortBy { case (x, _) => x }
    val raw = if (peakWindow.isDefined) {
      sortedInput.filter {
        case (x, _) =>
          x >= peakWindow.get._1 && x <= peakWindow.get._2
      }
    } else sortedInput
    val couples = raw.sliding(2).toList
    def getContribution(index: Int) = {
      // Each interval contributes its area y*dx placed at its midpoint. For example, (1, _) and
      // (3, 4) give dx = 2, xAv = 2, mu0 = 8 and mu1 = 16.
      val Seq((xP, yP), (x, y)) = couples(index)
      val dx = x - xP
      val xAv = (x + xP) / 2
      Moments(y * dx,
        xAv * y * dx,
        xAv * xAv * y * dx,
        xAv * xAv * xAv * y * dx,
        xAv * xAv * xAv * xAv * y * dx)
    }
    val rates = couples.map {
      case Seq((xPrev, _), (x, y)) => {
        // Points with equal x get rate 0, so there is no division by zero.
        if (x > xPrev) y / (x - xPrev)
        else 0
      }
    }
    // Needs at least two points after windowing. With none, maxBy throws; with one, the pattern
    // match fails.
    val maxIndex = rates.zipWithIndex.maxBy(_._1)._2
    val peakX = raw(maxIndex + 1)._1
    var rightIndex = 1
    var leftIndex = 1
    var moments = getContribution(maxIndex)
    var continue = true
    def getXforIndex(ind: Int) = {
      val Seq((_, _), (x, _)) = couples(ind)
      x
    }
    def tryContribution(
      newMoments: Moments,
      onCheck: => Unit) = {
      try {
        // The width is half the span between the right x of the outermost candidate intervals on
        // each side.
        val width = (getXforIndex(maxIndex + rightIndex) -
          getXforIndex(maxIndex - leftIndex)) / 2
        if (width < minSearchWidth ||
          width < peakDetectionSigmas * (moments + newMoments).toParameters.sigma) {
          moments = moments + newMoments
          continue = true
          onCheck
        }
      } catch {
        // Out-of-range indices are reported as PeakNotFoundException.
        case _: IndexOutOfBoundsException => throw new PeakNotFoundException
      }
    }
    // The loop stops after a pass in which neither side accepted a contribution.
    while (continue) {
      continue = false
      if (rightIndex + maxIndex < couples.size - 1) {
        tryContribution(getContribution(maxIndex + rightIndex), rightIndex += 1)
      }
      if (maxIndex - leftIndex > 0) {
        tryContribution(getContribution(maxIndex - leftIndex), leftIndex += 1)
      }
      if (rightIndex + maxIndex == couples.size - 1 && maxIndex - leftIndex == 0)
        continue = false
    }
    moments.toParameters
  }
}

case class Moments(val mu0: Double, val mu1: Double, val mu2: Double, val mu3: Double, val mu4: Double) {

  def +(other: Moments) = Moments(
    mu0 + other.mu0,
    mu1 + other.mu1,
    mu2 + other.mu2,
    mu3 + other.mu3,
    mu4 + other.mu4)

  def toParameters = {
    // The mean is mu1/mu0 and the variance is mu2/mu0 minus the mean squared. When mu0 is zero
    // these become NaN or infinite.
    val mean = mu1 / mu0
    val variance = mu2 / mu0 - mean * mean
    val fourthCentralMoment = mu4 / mu0 - 4 * mean * mu3 / mu0 + 6 * mean * mean *
      mu2 / mu0 - 3 * mean * mean * mean * mean
    PeakParameters(mean, Math.sqrt(variance), fourthCentralMoment / (variance * variance))
  }
}

/**
 *  @param mean: The mean of the peak
 *  @param sigma: The standard deviation of the peak
 *  @param kurtosis: The kurtosis of the peak
 */
case class PeakParameters(mean: Double, sigma: Double, kurtosis: Double)
class PeakNotFoundException extends Exception("Peak not found")
