/*
 * Streams an XML file through a pull parser and rewrites each mainTag element not nested in
 * another into an indented XML file. Every event inside it goes to mapRule with its ancestor path.
 * The result is held back one event, so a start can become an open or a self-closing tag. Output
 * is buffered, printed whenever it passes bufferSize characters and again at the end, and both
 * files are closed on exit.
 */
package org.renvero.romance.parsers.export

import scala.io.Source
import scala.xml._
import pull._
import java.io.PrintStream
import java.io.File

object RawMapper {

  def apply(
    input: File,
    output: File,
    mainTag: String,
    mapRule: PartialFunction[(List[String], RawMapperXML), RawMapperXML],
    bufferSize: Int = 2048) = {
    val source = Source.fromFile(input)
    val reader = new XMLEventReader(source)
    // The source is closed here because a failure to open the output comes before the try whose
    // finally would close it.
    val writer = try new PrintStream(output) catch { case ex: Exception => source.close; throw ex }
    val buffer = new StringBuilder("")
    var inMain = false
    var lastMapped: RawMapperXML = RawMapperNone()
    var mainLevel = 0
    // Open tags inside the main element, innermost first
    var path: List[String] = Nil
    def level = path.size
    // The guard keeps reduce off an empty list, which would throw; level 2 with shift -1 gives a
    // newline and two spaces.
    def levelIndent(shift: Int = 0) = "\n" +
      (if (level + shift > 0) List.fill(level + shift)("  ").reduce(_ + _) else "")
    try {
      def stringAttrs(attrs: Map[String, String]) =
        attrs.map { case (key, value) => key + "=\"" + Utility.escape(value) + "\"" }
          .foldRight("")((x, acc) => " " + x + acc)
      def cleanTextElement(elem: RawMapperXML): RawMapperXML = elem match {
        case RawMapperText("") => RawMapperNone()
        case other => other
      }
      writer.print("""<?xml version="1.0" encoding="UTF-8"?>""")
      while (reader.hasNext) {
        val currentElement = reader.next()
        currentElement match {
          // Path updates are split around the mapping: here the main start is admitted and an end
          // pops its tag, so for <main><a>x</a></main> mapRule sees Nil, (main), (a, main),
          // (main), Nil.
          case EvElemStart(_, `mainTag`, _, _) if !inMain =>
            mainLevel = level
            inMain = true
          case EvElemEnd(_, _) if inMain && !path.isEmpty =>
            path = path.tail
          case other =>
        }
        if (inMain) {
          val mapped = (currentElement match {
            case EvElemStart(_, tag, attrs, _) =>
              mapRule(path, RawMapperStart(tag, attrs.asAttrMap))
            case EvElemEnd(_, tag) =>
              mapRule(path, RawMapperEnd(tag))
            case EvText(text) =>
              cleanTextElement(mapRule(path, RawMapperText(text.trim)))
            case EvEntityRef(entity) =>
              mapRule(path, RawMapperText("&" + entity + ";"))
            case other => RawMapperNone()
          })
          // A start directly followed by its end becomes a self-closing tag
          buffer.append((lastMapped, mapped) match {
            case (RawMapperStart(otherTag, attrs), RawMapperEnd(_)) =>
              levelIndent() + "<" + otherTag + stringAttrs(attrs) + "/>"
            // A start is printed only when the next event arrives, by which time its tag is on the
            // path, so -1 indents it to its parent's depth.
            case (RawMapperStart(tag, attrs), other) =>
              levelIndent(-1) + "<" + tag + stringAttrs(attrs) + ">" +
                (other match {
                  case RawMapperText(text) => text
                  case _ => ""
                })
            case (last, other: RawMapperEnd) =>
              (last match {
                case RawMapperText(_) => ""
                case other => levelIndent()
              }) + "</" + other.tag + ">"
            case (last, other: RawMapperText) =>
              other.text
            case (last, other) => ""
          })
          if (buffer.size > bufferSize) {
            writer.print(buffer.toString)
            buffer.clear
          }
          lastMapped = mapped
        }
        // Pushing after the mapping keeps a tag out of the path given with its own start.
        currentElement match {
          case EvElemEnd(_, `mainTag`) if inMain && level == mainLevel =>
            inMain = false
          case EvElemStart(_, tag, _, _) if inMain =>
            path ::= tag
          case other =>
        }
      }
      writer.print(buffer.toString)
    } catch {
      // Any failure, including a MatchError where mapRule is undefined, is printed and thrown on
      // to the caller, and unprinted buffered text is lost.
      case ex: Exception => ex.printStackTrace(); throw ex
      case ex: MatchError => ex.printStackTrace(); throw ex
    } finally {
      source.close
      writer.close
    }
  }
}
