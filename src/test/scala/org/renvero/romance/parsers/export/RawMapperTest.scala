/*
 * Checks that RawMapper copies only the element named by its third argument out of the wrapping
 * input and applies the rule to each start event. It must write an XML declaration and indented
 * output, with empty elements self-closed. Malformed input must make it throw FatalError.
 */
package org.renvero.romance.parsers.export

import java.io.File
import java.nio.file.Files
import org.junit.Assert._
import org.junit.Test
import org.renvero.romance.MzML
import scala.xml.parsing.FatalError

class RawMapperTest {
  @Test def copiesTheMainElementByTheRule(): Unit = {
    val input = MzML.write("""<x><mzML a="1"><s v="old"></s><t>text</t></mzML></x>""")
    val output = new File(input.getParentFile, "out.mzML")
    RawMapper(input, output, "mzML", {
      // The rule gets a pair whose first part is ignored here. Only the start of s is rewritten;
      // every other event passes through unchanged.
      case (_, RawMapperStart("s", attrs)) => RawMapperStart("s", attrs + ("v" -> "new"))
      case (_, other) => other
    })
    assertEquals("""<?xml version="1.0" encoding="UTF-8"?>
<mzML a="1">
  <s v="new"/>
  <t>text</t>
</mzML>""", new String(Files.readAllBytes(output.toPath), "UTF-8"))
  }

  @Test(expected = classOf[FatalError]) def malformedInputFails(): Unit = {
    val input = MzML.write("<x><mzML><s></t></mzML></x>")
    RawMapper(input, new File(input.getParentFile, "out.mzML"), "mzML", { case (_, other) => other })
  }
}
