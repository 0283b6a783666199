package org.renvero.romance.parsers.export

/**
 * With no fields, every instance of this case class compares equal.
 */
case class RawMapperNone() extends RawMapperXML
