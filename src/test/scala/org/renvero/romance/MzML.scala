/*
 * Builds mzML test input as strings and writes it to disk. spectrum and chromatogram each make one
 * element, with their arrays encoded by Encoder. spectra and chromatograms wrap a list of those
 * elements in an mzML run and write it to a file. withSettings points user.home at a temporary
 * folder so that RomancePreferences.get reads the given settings. Each written file gets a fresh
 * temporary folder.
 */
package org.renvero.romance

import java.io.File
import java.nio.file.Files
import org.renvero.romance.parsers.Encoder

/**
 * Writes the small mzML files and settings that the tests read.
 */
object MzML {
  /**
   * unit is inserted verbatim after the accession attribute, so it must begin with a space, as the
   * one chromatogram passes does.
   */
  private def array(code: String, values: Seq[Double], unit: String = "") =
    s"""<binaryDataArray><cvParam accession="MS:1000523"/><cvParam accession="MS:1000574"/><cvParam accession="$code"$unit/>""" +
      s"""<binary>${Encoder.encode(values.toVector, true)}</binary></binaryDataArray>"""

  /**
   * The id is "scan=" followed by index + 1, so index 1 gives "scan=2". With intensity None the
   * intensity array is left out. ReaderTest passes UO:0000031 as timeUnit for times in minutes.
   */
  def spectrum(index: Int, time: Double, mz: Seq[Double], intensity: Option[Seq[Double]], timeUnit: String = "UO:0000010") =
    s"""<spectrum index="$index" id="scan=${index + 1}"><cvParam accession="MS:1000511" value="1"/><scanList><scan>""" +
      s"""<cvParam accession="MS:1000016" value="$time" unitAccession="$timeUnit"/></scan></scanList><binaryDataArrayList>""" +
      array("MS:1000514", mz) + intensity.fold("")(array("MS:1000515", _)) + "</binaryDataArrayList></spectrum>"

  def chromatogram(index: Int, mz: Double, times: Seq[Double], intensity: Seq[Double]) =
    s"""<chromatogram index="$index" id="c$index"><cvParam accession="MS:1000627"/><precursor><isolationWindow>""" +
      s"""<cvParam accession="MS:1000827" value="$mz"/></isolationWindow></precursor><binaryDataArrayList>""" +
      array("MS:1000595", times, """ unitAccession="UO:0000010"""") + array("MS:1000515", intensity) + "</binaryDataArrayList></chromatogram>"

  /**
   * A file of its own folder, so that what a conversion writes beside it is all that is there.
   */
  def write(text: String): File = {
    val file = new File(Files.createTempDirectory("mzml").toFile, "run.mzML")
    Files.write(file.toPath, text.getBytes("UTF-8"))
    file
  }

  /**
   * Items are joined with newlines between the header, which opens the given list tag, and the
   * closing tags.
   */
  private def list(tag: String, items: Seq[String]) = write(items.mkString(
    s"""<?xml version="1.0" encoding="UTF-8"?><mzML xmlns="http://psi.hupo.org/ms/mzml"><run id="r"><$tag>""",
    "\n", s"</$tag></run></mzML>"))

  def spectra(spectra: Seq[String]) = list("spectrumList", spectra)

  def chromatograms(chromatograms: Seq[String]) = list("chromatogramList", chromatograms)

  /**
   * Runs body with romance.properties holding these settings in a temporary home folder.
   */
  def withSettings[T](properties: String)(body: => T): T = {
    // user.home is restored in finally, even when body throws. It is a JVM-wide property, so other
    // threads running meanwhile also see the temporary home. The temporary folder is left on disk.
    val home = Files.createTempDirectory("home").toFile
    Files.write(new File(home, "romance.properties").toPath, properties.getBytes("UTF-8"))
    val userHome = System.getProperty("user.home")
    System.setProperty("user.home", home.getPath)
    try body finally System.setProperty("user.home", userHome)
  }
}
