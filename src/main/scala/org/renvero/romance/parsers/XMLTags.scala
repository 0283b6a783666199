/*
 * Collects XML element and attribute names as shared string constants.
 */
package org.renvero.romance.parsers

object XMLTags {
  val cvListTag = "cvList"
  val descriptionTag = "fileDescription"
  val softwareTag = "softwareList"
  val instrumentTag = "instrumentConfigurationList"
  val processingTag = "dataProcessingList"

  /**
   * Element names for spectra, chromatograms and their encoded binary data arrays.
   */
  val spectrumTag = "spectrum"
  val chromatogramTag = "chromatogram"
  val arrayListTag = "binaryDataArrayList"
  val arrayTag = "binaryDataArray"
  val binaryTag = "binary"

  val cvParamTag = "cvParam"
  val scanListTag = "scanList"
  val scanTag = "scan"
  val scanWindowListTag = "scanWindowList"
  val scanWindowTag = "scanWindow"
  val precursorTag = "precursor"
  val isolationWindowTag = "isolationWindow"

  /**
   * These three name attributes rather than elements, unlike every other constant here.
   */
  val accessionAttribute = "accession"
  val unitAccessionAttribute = "unitAccession"
  val valueAttribute = "value"
}
