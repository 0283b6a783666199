/*
 * Events given to and returned by the RawMapper mapping rule; RawMapperNone adds nothing to the
 * output.
 */
package org.renvero.romance.parsers.export

sealed trait RawMapperXML
case class RawMapperStart(tag: String, attrs: Map[String, String]) extends RawMapperXML
case class RawMapperEnd(tag: String) extends RawMapperXML
case class RawMapperText(text: String) extends RawMapperXML
case class RawMapperNone() extends RawMapperXML
