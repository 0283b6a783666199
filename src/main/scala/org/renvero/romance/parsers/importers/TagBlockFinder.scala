/*
 * Finds the byte ranges of elements with the given names by scanning a file through a fixed-size
 * buffer, and returns one list of ranges per name. A state machine drives the scan: LookForOpen
 * waits for '<', LookForMatch narrows the candidate names byte by byte, and LookForEnd matches the
 * closing tag or a self-closing '/>'. Offsets count bytes from the start of the file, and the
 * first later closing tag of that name ends the block.
 */
package org.renvero.romance.parsers.importers

import java.io.RandomAccessFile
import java.nio.charset.StandardCharsets

import scala.collection.immutable.HashMap

/**
 * start is the offset of the opening '<' and end is one past the closing '>', so end - start is
 * the block length.
 */
case class TagBlockInfo(start: Long, end: Long)
object XmlTagBlockFinder {
  val encoding = StandardCharsets.UTF_8
  /**
   * These are ASCII bytes, and UTF-8 never uses them inside multi-byte sequences, so plain byte
   * comparison is enough.
   */
  val openTag = "<".getBytes(encoding)(0)
  val closeTag = ">".getBytes(encoding)(0)
  val spaceTag = " ".getBytes(encoding)(0)
  val endTag = "/".getBytes(encoding)(0)
  sealed trait ReadState
  case class LookForOpen() extends ReadState
  case class LookForMatch(startPosition: Long) extends ReadState
  case class LookForEnd(startPosition: Long, tag: Array[Byte]) extends ReadState
  /**
   * Scanning restarts at offset 0 whatever the file pointer was; progressCallback runs once before
   * scanning and after each block found.
   */
  def apply(rFile: RandomAccessFile, tags: List[String], bufferSize: Int = 4096,
            progressCallback: (Double, Integer) => Unit = (_, _) => {}) = {
    val buffer = new Array[Byte](bufferSize)
    var bufferPosition = 0
    var globalPosition = 0L
    var tagPosition = 0
    var foundTags: Integer = 0
    progressCallback(0, foundTags)
    val byteTags = tags map { _.getBytes(encoding) }
    var candidates = List[Array[Byte]]()
    val matches = HashMap(tags.map(tag => (tag -> new scala.collection.mutable.ArrayBuffer[TagBlockInfo]())): _*)
    var state: ReadState = LookForOpen()
    var currentByte: Byte = 0
    var previousByte: Byte = 0
    // True while the start tag of the block is still open, where "/>" closes the block itself
    var inStartTag = false
    rFile.seek(0)
    var readBytes = rFile.read(buffer)
    while (readBytes >= 0 && bufferPosition < readBytes) {
      currentByte = buffer(bufferPosition)
      state match {
        case LookForOpen() => if (currentByte == openTag) {
          candidates = byteTags
          tagPosition = 0
          state = LookForMatch(globalPosition)
        }
        case LookForMatch(startPosition) => {
          // Only names matched in full count here, so the tag item does not match '<items>'.
          if (currentByte == closeTag || currentByte == spaceTag) {
            candidates = candidates.filter(_.length == tagPosition) // keep only tags whose name ends here
            if (candidates.size == 1) {
              // The next byte must be the '<' of the closing tag; a space means attributes follow,
              // so a '/>' may close the element instead.
              tagPosition = -2
              inStartTag = currentByte == spaceTag
              state = LookForEnd(startPosition, candidates(0))
            }
          } else {
            candidates = candidates.filter(_.length > tagPosition).filter(_ (tagPosition) == currentByte)
            tagPosition += 1
          }
          if (candidates.size == 0) state = LookForOpen()
        }
        case LookForEnd(startPosition, tag) => {
          // -2 = <, -1 = /, 0..n = tag, n+1 = >
          val isMatching = currentByte == (if (tagPosition == -2) {
            openTag
          } else if (tagPosition == -1) {
            endTag
          } else if (tagPosition < tag.length) {
            tag(tagPosition)
          } else {
            closeTag
          })
          if (isMatching)
            tagPosition += 1
          else
            tagPosition = -2
          if (inStartTag && currentByte == closeTag) {
            inStartTag = false
            if (previousByte == endTag) tagPosition = tag.length + 1
          }
          // For item, '</item>' moves tagPosition from -2 to 5, which is length + 1.
          if (tagPosition == tag.length + 1) {
            val tagString = new String(tag, encoding)
            matches(tagString).append(TagBlockInfo(startPosition, globalPosition + 1))
            foundTags += 1
            // The file pointer sits past the whole buffer read, so this fraction can run up to one
            // buffer ahead of globalPosition.
            progressCallback(rFile.getFilePointer.toDouble / rFile.length, foundTags)
            state = LookForOpen()
          }
        }
      }
      previousByte = currentByte
      bufferPosition += 1
      globalPosition += 1
      if (bufferPosition == buffer.length) {
        readBytes = rFile.read(buffer)
        bufferPosition = 0
      }
    }
    matches.map { case (k, v) => k -> v.toList }
  }
}
