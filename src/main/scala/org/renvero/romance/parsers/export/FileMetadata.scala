/*
 * Assembles the fixed XML header sections of an exported file (vocabulary list, file description,
 * software, instrument configuration, data processing) into one string. The companion object
 * builds the only shown instance, whose software entry carries the program's version number.
 */
package org.renvero.romance.parsers.export

import org.renvero.romance.Main

case class FileMetadata private (
      cvList: String,
      fileDescription: String,
      software: String,
      configuration: String,
      processing: String) {
  /**
   * Joins the fragments in this fixed order with nothing between them; each fragment starts with a
   * newline, so each section begins on its own line.
   */
  def build = cvList + fileDescription + software + configuration + processing
}

object FileMetadata {
  /**
   * Read once, when the companion object is first initialised.
   */
  private val romanceVersion = Main.versionNumber

  private val defaultCvList =
    """
  <cvList count="3">
    <cv id="MS" fullName="Proteomics Standards Initiative Mass Spectrometry Ontology" URI="http://psidev.cvs.sourceforge.net/*checkout*/psidev/psi/psi-ms/mzML/controlledVocabulary/psi-ms.obo" version="3.29.0"/>
    <cv id="UO" fullName="Unit Ontology" URI="http://obo.cvs.sourceforge.net/*checkout*/obo/obo/ontology/phenotype/unit.obo" version="12:10:2011"/>
    <cv id="IMS" fullName="Imaging MS Ontology" URI="http://www.maldi-msi.org/download/imzml/imagingMS.obo" version="0.9.1"/>
  </cvList>"""

  private val defaultFileDescription =
    """
  <fileDescription>
    <fileContent>
    </fileContent>
  </fileDescription>"""

  private val defaultSoftwareList =
    // Only this fragment is interpolated, so the version number is set into the software element's
    // version attribute.
    s"""
  <softwareList count="1">
    <software id="Romance" version="${romanceVersion}">
    </software>
  </softwareList>"""

  private val defaultInstrumentConfiguration =
    """
  <instrumentConfigurationList count="1">
    <instrumentConfiguration id="default">
      <componentList count="0">
      </componentList>
    </instrumentConfiguration>
  </instrumentConfigurationList>"""

  private val defaultDataProcessing =
    """
  <dataProcessingList count="1">
    <dataProcessing id="default">
    </dataProcessing>
  </dataProcessingList>"""

  /**
   * The only instance built here; callers reuse this one value.
   */
  val default = FileMetadata(defaultCvList, defaultFileDescription, defaultSoftwareList,
    defaultInstrumentConfiguration, defaultDataProcessing)
}
