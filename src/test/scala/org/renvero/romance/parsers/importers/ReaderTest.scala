/*
 * Checks the mzML readers on small files written by MzML. It covers chromatogram lookup by m/z
 * within the 0.5 tolerance given to ChromatogramBuildingParameters, and the conversion of scan
 * times in minutes to seconds. It also covers how a spectrum without an intensity array is
 * handled, depending on the ignoreMissingArrays setting.
 */
package org.renvero.romance.parsers.importers

import org.junit.Assert._
import org.junit.Test
import org.renvero.romance.MzML

class ReaderTest {
  private val parameters = ChromatogramBuildingParameters(0.5)

  @Test def chromatogramChannelIsExactOrWithinTolerance(): Unit = {
    val times = Seq(1.0, 2.0, 3.0)
    val reader = new ChromatogramMzMLReader(MzML.chromatograms(Seq(
      MzML.chromatogram(0, 100, times, Seq(1, 5, 1)), MzML.chromatogram(1, 300, times, Seq(2, 6, 2)))), parameters)
    try {
      assertEquals(Some(100.0), reader.getChromatogram(100).map(_.mzChannel))
      // 300.4 is 0.4 from channel 300, inside the tolerance, so the lookup returns 300.
      assertEquals(Some(300.0), reader.getChromatogram(300.4).map(_.mzChannel))
      // 300.6 is 0.6 away, beyond 0.5, so there is no match; getSimpleChromatogram still returns,
      // but with no points.
      assertEquals(None, reader.getChromatogram(300.6))
      assertTrue(reader.getSimpleChromatogram(300.6).timesAndCounts.isEmpty)
    } finally reader.close
  }

  @Test def scanTimeInMinutesIsReadInSeconds(): Unit = {
    val reader = new SpectraMzMLReader(MzML.spectra(Seq(
      MzML.spectrum(0, 1.5, Seq(100), Some(Seq(1)), timeUnit = "UO:0000031"))), parameters)
    // 1.5 minutes must come back as 90 seconds.
    try assertEquals(90.0, reader.loadSpectrum(0).scanTimeSeconds, 1e-9) finally reader.close
  }

  @Test def spectrumWithoutIntensityArrayThrowsUnlessIgnored(): Unit = {
    val file = MzML.spectra(Seq(
      MzML.spectrum(0, 1, Seq(100), Some(Seq(4))),
      MzML.spectrum(1, 2, Seq(100), None),
      MzML.spectrum(2, 3, Seq(100), Some(Seq(6)))))
    val reader = new SpectraMzMLReader(file, parameters)
    try {
      // The same reader gives different results under the two settings, so the setting is read
      // when getSimpleChromatogram is called, not when the reader is built.
      MzML.withSettings("") {
        assertThrows(classOf[MissingArrayMzMLException], () => reader.getSimpleChromatogram(100))
      }
      MzML.withSettings("ignoreMissingArrays=true") {
        // The spectrum at time 2, which has no intensity array, is skipped, leaving times 1 and 3.
        assertEquals(Vector((1.0, 4.0), (3.0, 6.0)), reader.getSimpleChromatogram(100).timesAndCounts)
      }
    } finally reader.close
  }
}
