/*
 * Parses one spectrum XML string into its index, id, scan time in seconds, MS level and decoded
 * m/z and intensity arrays. The constructor parses the XML once, with external entities and DTD
 * loading turned off. It then evaluates the plain vals top to bottom, so a missing index, id, scan
 * time or array stops construction with InvalidMzMLException or its MissingArrayMzMLException
 * subtype. The companion's predicates match nodes by an attribute or by the accession of child
 * cvParam elements. getArrayFromBinary passes each array's binary text and its compression and
 * precision flags to Encoder.decode.
 */
package org.renvero.romance.parsers.importers
import org.renvero.romance.parsers.CVCodes
import org.renvero.romance.parsers.CVCodes._
import org.renvero.romance.parsers.Encoder
import org.renvero.romance.parsers.XMLTags
import scala.xml.Node
import scala.xml.XML
import org.renvero.romance.parsers.CVCode
import javax.xml.parsers.SAXParserFactory
class InvalidMzMLException(message: String) extends Exception(message)
/**
 * Thrown only when the m/z or intensity array is absent, so callers can tell it apart from other
 * format errors.
 */
class MissingArrayMzMLException(message: String) extends InvalidMzMLException(message)
class SpectrumReader(xml: String) {
  private val xmlRoot = {
    // Parser that does not resolve external entities or DTDs
    val factory = SAXParserFactory.newInstance()
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
    XML.withSAXParser(factory.newSAXParser()).loadString(xml)
  }
  private val xmlArrays = xmlRoot \ XMLTags.arrayListTag \ XMLTags.arrayTag
  val cvTags = xmlRoot \ XMLTags.cvParamTag
  val scanTags = xmlRoot \ XMLTags.scanListTag

  /**
   * Defined before id and the later checks because their error messages include it; a non-numeric
   * index throws NumberFormatException rather than InvalidMzMLException.
   */
  val index = xmlRoot.attribute("index").map(_.text.toInt).getOrElse(throw new InvalidMzMLException("No index"))
  val id = xmlRoot.attribute("id").map(_.text).getOrElse(throw new InvalidMzMLException("No id, spectrum=" + index))

  val scanTimeTag = (scanTags \ XMLTags.scanTag \ XMLTags.cvParamTag).filter(SpectrumReader.checkAccession(CVCodes.startTimeCode)).headOption
  /**
   * Only the minute unit rescales, so a value of "2.5" with the minute code gives 150.0, while
   * seconds or no unit leave 2.5.
   */
  val scanTimeSeconds = scanTimeTag.flatMap(_.attribute(XMLTags.valueAttribute)).map(_.text.toDouble *
    scanTimeUnit.map(code => code match {
      case CVCodes.unitMinuteCode => 60d
      case _ => 1d
    }).getOrElse(1d)).getOrElse(throw new InvalidMzMLException("No scan time, spectrum=" + index))
  /**
   * Lazy so that scanTimeSeconds, which is initialized earlier, can read it; a plain val here
   * would still be null at that point.
   */
  lazy val scanTimeUnit: Option[CVCode] = scanTimeTag.flatMap(tag =>
    tag match {
      case _ if (SpectrumReader.checkAttribute(XMLTags.unitAccessionAttribute, CVCodes.unitSecondCode)(tag)) => Some(CVCodes.unitSecondCode)
      case _ if (SpectrumReader.checkAttribute(XMLTags.unitAccessionAttribute, CVCodes.unitMinuteCode)(tag)) => Some(CVCodes.unitMinuteCode)
      case _ => None
    }).headOption
  lazy val msLevel = {
    cvTags.filter(SpectrumReader.checkAccession(CVCodes.msLevelCode)).headOption.flatMap(_.attribute(XMLTags.valueAttribute)).map(_.text.toInt)
  }

  /**
   * Takes the first array whose cvParam children carry the code and ignores any later match.
   */
  val xmlMz = xmlArrays.filter(SpectrumReader.checkCVinChildren(CVCodes.mzArrayCode)).headOption.getOrElse(throw new MissingArrayMzMLException("No M/Z array, spectrum=" + index))

  val xmlIntensity = xmlArrays.filter(SpectrumReader.checkCVinChildren(CVCodes.intensityArrayCode)).headOption.getOrElse(throw new MissingArrayMzMLException("No intensity array, spectrum=" + index))

  val mzArray: Vector[Double] = SpectrumReader.getArrayFromBinary(xmlMz)
  val intensityArray: Vector[Double] = SpectrumReader.getArrayFromBinary(xmlIntensity)
}

object SpectrumReader {
  def checkAttribute(key: String, value: String)(node: Node) =
    node.attribute(key).map(_.text.equals(value)).getOrElse(false)
  def checkAccession(code: String)(node: Node) = checkAttribute(XMLTags.accessionAttribute, code)(node)
  def checkCVinChildren(code: String)(node: Node): Boolean = (node \ XMLTags.cvParamTag).filter(checkAccession(code)).size > 0
  /**
   * Needs at least one code, since reduce on an empty sequence throws.
   */
  def checkCVinChildren(codes: String*)(node: Node): Boolean =
    codes.map(checkCVinChildren(_)(node)).reduce(_ && _)

  def getArrayFromBinary(node: Node): Vector[Double] =
    Encoder.decode((node \ XMLTags.binaryTag).text, checkCVinChildren(CVCodes.zlibCode)(node),
      checkCVinChildren(CVCodes.doubleCode)(node))
}
