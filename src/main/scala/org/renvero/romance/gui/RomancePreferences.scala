/*
 * Loads the user's settings: get reads romance.properties into a Properties from the folder named
 * by the user.home system property, if that path is a regular file, and the private constructor
 * then parses each typed setting from it. Every value is read once, at construction, so a later
 * change to the file or to user.home only shows in a later get.
 */
package org.renvero.romance.gui

import java.io.File
import java.io.FileInputStream
import java.util.Properties

/**
 * The user's settings, each read from the key of its own name in romance.properties in the home
 * folder; a missing file or key gives the default.
 */
class RomancePreferences private (properties: Properties) {
  /**
   * The value is trimmed before parsing, so "true " gives true. A key that is present but fails to
   * parse, such as "yes" for a Boolean, throws instead of falling back to the default.
   */
  private def read[T](key: String, default: T, parse: String => T) =
    Option(properties.getProperty(key)).map(value => parse(value.trim)).getOrElse(default)
  val mzTolerance = read("mzTolerance", 0.5, _.toDouble)
  val minPeakSearchWidth = read("minPeakSearchWidth", 0.0, _.toDouble)
  val peakDetectionSigmas = read("peakDetectionSigmas", 2.5, _.toDouble)
  val ignoreMissingArrays = read("ignoreMissingArrays", false, _.toBoolean)
  val thumbnailW = read("thumbnailW", 400, _.toInt)
  val thumbnailH = read("thumbnailH", 200, _.toInt)
  val rawCopy = read("rawCopy", false, _.toBoolean)
  val rawCopyArrays = read("rawCopyArrays", false, _.toBoolean)
  val parseOutputEquivalentSeconds = read("parseOutputEquivalentSeconds", false, _.toBoolean)
  val intensityNormalization = read("intensityNormalization", false, _.toBoolean)
  val compressArrays = read("compressArrays", true, _.toBoolean)
}

object RomancePreferences {
  def get(): RomancePreferences = {
    val properties = new Properties
    val file = new File(System.getProperty("user.home"), "romance.properties")
    // If the file is absent or is a directory, properties stays empty and every setting takes its
    // default.
    if (file.isFile) {
      val input = new FileInputStream(file)
      try properties.load(input) finally input.close()
    }
    new RomancePreferences(properties)
  }
}
