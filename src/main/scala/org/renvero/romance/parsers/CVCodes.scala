/*
 * Defines controlled-vocabulary terms as accession/name pairs, with an implicit conversion so a
 * CVCode can be used wherever a String accession is expected.
 */
package org.renvero.romance.parsers

object CVCodes {
  /**
   * The conversion keeps only the accession and drops the name, so string comparisons match on the
   * accession alone.
   */
  implicit def code2string(code: CVCode): String = code.accession

  val msLevelCode = CVCode("MS:1000511", "ms level")

  val mzArrayCode = CVCode("MS:1000514", "m/z array")
  val intensityArrayCode = CVCode("MS:1000515", "intensity array")
  val timeArrayCode = CVCode("MS:1000595", "time array")
  val doubleCode = CVCode("MS:1000523", "64-bit float")
  val zlibCode = CVCode("MS:1000574", "z-lib compression")

  val startTimeCode = CVCode("MS:1000016", "scan start time")
  val scanLowerWindowCode = CVCode("MS:1000501", "scan window lower limit")
  val scanUpperWindowCode = CVCode("MS:1000500", "scan window upper limit")
  val isolationWindowTargetMz = CVCode("MS:1000827", "isolation window target m/z")

  val unitSecondCode = CVCode("UO:0000010", "second")
  val unitMinuteCode = CVCode("UO:0000031", "minute")
}

case class CVCode(accession: String, name: String)
