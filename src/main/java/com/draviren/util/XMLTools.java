package com.draviren.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.IllegalNameException;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.SAXParseException;

/**
 * This class provides a set of tools for working with XML, uses the JDOM library
 *
 * The class defines three primary roles:
 * Construction of a JDOM document from an XML string
 * Construction of a JDOM template document from a schema
 * Conversion of JDOM objects back to an XML string
 */
public class XMLTools {

  private static final String F_SLASH = "/";

  private static final String BLANK = "";

  private static final String SPACE = " ";

  private static final String U_SCORE = "_";

  private static final String KEY_DELIMITER = "_/_";

  private static final String XS = "xs";

  public static final String XS_SCHEMA = "http://www.w3.org/2001/XMLSchema";

  public static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

  public static final Namespace XS_SCHEMA_NS = Namespace.getNamespace(XS, XS_SCHEMA);

  public static final Namespace SOAP_ENV_NS = Namespace.getNamespace("soap", SOAP_ENV);

  private DOMBuilder jdomBuilder;

  private SAXBuilder jsaxBuilder;

  public XMLTools() {
    jsaxBuilder = null;
    jdomBuilder = new DOMBuilder();
  }

  /**
   * Gets a local JDOM DOMBuilder
   * @return The jdom builder. If not created it will be
   * @see DOMBuilder
   */
  protected DOMBuilder getJDOMBuilder() {
    if (jdomBuilder == null)
      jdomBuilder = new DOMBuilder();
    return jdomBuilder;
  }

  /**
   * Gets a local JDOM SAXBuilder
   * @return The jdom builder. If not created it will be
   * @see SAXBuilder
   */
  protected SAXBuilder getSAXBuilder() {
    if (jsaxBuilder == null) {
      jsaxBuilder = new SAXBuilder();
      jsaxBuilder.setValidation(false);
      // do not resolve external entities
      jsaxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      jsaxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    return jsaxBuilder;
  }

  /**
   * Builds a JDoc document from an XML document string.
   * Invalid XML characters are replaced with a space and the string is parsed again.
   *
   * @param xml        The XML string to parse
   * @return org.jdom.Document    A JDoc document
   * @throws IOException  whenever there is any discrepancy in the data stream.
   * @throws JDOMException is thrown in any case of job faliure whatsoever
   * @see Document
   */
  public Document parseToJDOM(String xml) throws IOException, JDOMException {
    // Every parse on this instance reuses the single builder from getSAXBuilder, so external
    // entities stay off for all of them.
    try {
      SAXBuilder ds = getSAXBuilder();
      Document d = ds.build(new StringReader(xml));
      return d;
    } catch (JDOMException je) {
      // Only the "invalid XML character" parse error is repaired here. Any other JDOMException is
      // rethrown unchanged.
      Throwable nested = je.getCause();
      if ((nested instanceof SAXParseException)
          && (nested.toString().indexOf("An invalid XML character") > -1)) {
        int colNumber = ((SAXParseException) nested).getColumnNumber();
        // The parser's line number is 1-based, so this is the count of newlines to skip to reach
        // the start of the failing line.
        int lineNumber = ((SAXParseException) nested).getLineNumber() - 1;
        int lineStart = 0;
        for (int i = 0; i < lineNumber; i++) {
          lineStart = xml.indexOf("\n", lineStart) + 1;
        }
        // This converts the column on that line to an offset in the whole string. Example: line 2,
        // column 4 after a first line of 10 characters plus a newline gives lineStart 11 and
        // offset 15.
        colNumber = lineStart + colNumber;
        // This replaces the single character at offset-2 (index 13 in the example) with a space.
        // The re-parse then repeats this once for each bad character found.
        xml = xml.substring(0, colNumber - 2) + " " + xml.substring(colNumber - 1);
        return parseToJDOM(xml);
      } else {
        throw je;
      }
    }
  }

  /**
   * Returns JDoc root element from a XML string.
   *
   * @param xml The XML string to parse
   * @return The root element of the Document
   * @throws IOException is thrown any time there is any discrepancy in the data stream.
   * @throws JDOMException is thrown in any case of job faliure whatsoever
   * @see #parseToJDOM
   */
  public Element parseToJDOMElement(String xml) throws JDOMException, IOException {
    Document d = parseToJDOM(xml);
    return d.getRootElement();
  }

  /**
   * Returns XML string for an element and all its decendents
   *
   * @param element The JDoc element to convert to XML string
   * @return         XML String
   * @see Element
   */
  public String elementToString(Element element) {
    String rv = "";
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      XMLOutputter xmlout = new XMLOutputter();
      xmlout.output(element, baos);
      rv = baos.toString();
      baos.close();
    } catch (IOException e) {}
    return rv;
  }

  /**
   * Returns XML string for an document
   *
   * @param doc The JDoc document to convert to XML string
   * @see Document
   * @return   XML String
   */
  public String documentToString(Document doc) {
    String rv = "";
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      XMLOutputter xmlout = new XMLOutputter();
      Format format = Format.getPrettyFormat();
      xmlout.setFormat(format);
      xmlout.output(doc, baos);
      rv = baos.toString();
      baos.close();
    } catch (IOException e) {}
    return rv;
  }

  /**
   * Returns JDoc document built from a w3C dom document
   *
   * @param w3cDoc        The W3C document instance to build a JDOC document from
   * @return org.jdom.Document A JDOC document
   */
  public Document documentToJDOM(org.w3c.dom.Document w3cDoc) {
    return getJDOMBuilder().build(w3cDoc);
  }

  /**
   * Returns JDoc Element built from a w3c dom element
   *
   * @param element 	The W3C element instance to build a JDOC element from
   * @return org.jdom.Element A JDOM element
   * @see Element
   */
  public Element w3cElementToJDOM(org.w3c.dom.Element element) {
    return (Element) getJDOMBuilder().build(element).detach();
  }

  /**
   *   Returns JDoc element built from a field name and value.   Spaces in field name are replaced with underline.
   *
   *@param fieldName The name of the element to create. (Spaces will be converted to under lines)
   *@param value The value to set for the element
   *@return org.jdom.Element  A JDom element
   */
  public Element createElement(String fieldName, String value) {
    // Spaces become underscores before any name check, so "First Name" is tried as "First_Name".
    String purifiedFieldName = fieldName.replaceAll(SPACE, U_SCORE);

    String illigalchar;
    Element fieldElement = null;
    // This retries until JDOM accepts the name. Each rejection rewrites one offending character,
    // and every pass changes the name.
    while (fieldElement == null) {
      try {
        fieldElement = new Element(purifiedFieldName);
      } catch (IllegalNameException ine) {
        String msg = ine.getMessage();
        // The offending character is taken as the third-from-last character of the JDOM exception
        // message.
        illigalchar = msg.substring(msg.length() - 3, msg.length() - 2);
        // A character that is illegal only at the start gets an underscore prefix, so "1abc"
        // becomes "_1abc". Elsewhere every occurrence is replaced with an underscore.
        if (purifiedFieldName.startsWith(illigalchar))
          purifiedFieldName = U_SCORE + purifiedFieldName;
        else
          purifiedFieldName = purifiedFieldName.replace(illigalchar, U_SCORE);
      }
    }
    // A null or empty value leaves the element with no text content.
    if ((value != null) && (value.length() > 0)) {
      fieldElement.setText(value);
    }
    return fieldElement;
  }

  /**
   * Applies an XSLT StyleSheet to an XML string.
   *
   * @param xml    	The XML string
   * @param xslReader 	A Reader instance to read the XSLT style sheet content from
   * @return String   The transformed result
   * @exception TransformerConfigurationException  is thrown in any case of any Transformer Factory discrepancy whatsoever
   * @exception TransformerException   is thrown in any case of any Transformer discrepancy whatsoever
   * @see TransformerFactory
   * @see Transformer
   */
  public String applyStyleSheet(String xml, Reader xslReader)
      throws TransformerConfigurationException, TransformerException {
    StringWriter outputStringWriter = new StringWriter();
    Source xmlSource = new StreamSource(new StringReader(xml));
    Source xslSource = new StreamSource(xslReader);
    Result output = new StreamResult(outputStringWriter);
    TransformerFactory tf = TransformerFactory.newInstance();
    Templates transformation = tf.newTemplates(xslSource);
    Transformer transformer = transformation.newTransformer();
    transformer.transform(xmlSource, output);
    return outputStringWriter.toString();
  }

  /**
   * Adds a renamed version of an element as a decendent of the parent element
   *
   * @param parent  The element whos decendent list the element should be added to
   * @param e     The  element to add to the parent.
   * @param newName    The new name the element will get
   * @return        The renamed copy of the element created
   * @see Element
   */
  public Element addRenamedElement(Element parent, Element e, String newName) {
    Element renamed = new Element(newName);
    copyAttributes(renamed, e);
    parent.addContent(renamed);
    return renamed;
  }

  /**
   * Copies attributes from parsed element to an element being built, existing attributes with the same name are overwritten
   *
   * @param dest  The element where attributes should be copied to
   * @param source  The element where the attributes should be copied from
   * @see Element
   */
  public void copyAttributes(Element dest, Element source) {

    List attribList = source.getAttributes();
    for (int i = 0; i < attribList.size(); i++) {
      Attribute attribute = (Attribute) attribList.get(i);
      dest.setAttribute(getMappedAttribNameName(dest, attribute.getName()), attribute.getValue());
    }
  }

  /**
   * Looks up a mapped attribute name in the mapping table
   * @param parent  The parent of then element whos attribute is being mapped.
   * @param name    The name of the attribute.
   * @return String The mapped attribute name. If no mapping was found a reference to the attribute name passed in will be returned
   */

  protected String getMappedAttribNameName(Element parent, String name) {
    String rv = null;
    if (mappingTable != null)
      rv = (String) mappingTable.get(parent.getName() + KEY_DELIMITER + name);
    return (rv == null) ? name : rv;
  }

  private int currentNode = 0;

  private String nameSpace = BLANK;

  public static final String SCH_ELEMENT = "element";

  public static final String SCH_ATTRIB = "attribute";

  public static final String SCH_ATTRIB_NAME = "name";

  public static final String SCH_ATTRIB_REF = "ref";

  public static final String SCH_ATTRIB_TYPE = "type";

  /**
   * Adds the first decendents of an element that match a name to a list, matching elements are not searched further
   *
   * @param e    The root element to start element search at
   * @param searchItem The name of the element to search for
   * @param found Arraylist to add found elements to
   * @param searchDepth The maximium number of levels of hierarct to search, a negative value searches without limit
   *
   */

  public void findFirstDecendersByName(Element e, String searchItem, ArrayList found, int searchDepth) {
    if (searchDepth == 0)
      return;
    List xmlChildren = e.getChildren();
    for (int i = 0; i < xmlChildren.size(); i++) {
      Element child = (Element) xmlChildren.get(i);
      if (child.getName().equals(searchItem)) {
        found.add(child);
      } else
        findFirstDecendersByName(child, searchItem, found, searchDepth - 1);
    }

  }

  /**
   * A lookup table mapping the parent element name and its decendant attribute
   */

  protected HashMap mappingTable = null;

  /**
   * Sets the mappingTable
   *
   * @param mt  The mappingTable to set
   */

  public void setMappingTable(HashMap mt) {
    mappingTable = mt;
  }

  /**
   * Creates au XSD from another XML Doc instance
   *
   * @param xml   The XML document to create the xsd from
   * @param nameSpacePrefix Prefix of the target name space
   * @param subNameSpace Appended to the prefix after a slash to form the target name space
   */

  protected Document generateSchema(String xml, String nameSpacePrefix, String subNameSpace)
      throws IOException, JDOMException {
    Element root = parseToJDOMElement(xml);
    Document schemaDoc = new Document();
    Element schemaRoot = new Element("schema", XS, XS_SCHEMA);
    schemaRoot.setAttribute("elementFormDefault", "qualified");
    buildSchema(schemaRoot, root);
    schemaRoot.setAttribute("targetNamespace", nameSpacePrefix + F_SLASH + subNameSpace);
    schemaDoc.setRootElement(schemaRoot);
    return schemaDoc;
  }

  /**
   * Adds elements and attribute elements to parent schema element
   *
   * @param xml   The XML element to describe.
   * @param schemaElement The parent schema element.
   * @return       The newly created element
   * @see Element
   */

  private Element buildSchema(Element schemaElement, Element xml) {

    Element newElement = null;

    List xmlChildren = xml.getChildren();
    List xmlAttribs = xml.getAttributes();
    if ((xmlChildren.size() > 0) || (xmlAttribs.size() > 0)) {
      Element complexElement = new Element("element", XS, XS_SCHEMA);
      complexElement.setAttribute("name", xml.getName());
      schemaElement.addContent(complexElement);
      newElement = complexElement;
      Element complexType = new Element("complexType", XS, XS_SCHEMA);
      complexElement.addContent(complexType);
      if (xmlChildren.size() > 0) {
        Element sequence = new Element("sequence", XS, XS_SCHEMA);
        complexType.addContent(sequence);
        Element lastElement = null;
        for (int i = 0; i < xmlChildren.size(); i++) {
          Element e = (Element) xmlChildren.get(i);
          if ((lastElement != null) && (lastElement.getAttribute("name").getValue().equals(e.getName()))) {
            lastElement.setAttribute("maxOccurs", "unbounded");
          } else {
            lastElement = buildSchema(sequence, e);
          }
        }
      }
      for (int i = 0; i < xmlAttribs.size(); i++) {
        Attribute attribute = (Attribute) xmlAttribs.get(i);
        Element attribElement = new Element(SCH_ATTRIB, XS, XS_SCHEMA);
        attribElement.setAttribute(SCH_ATTRIB_NAME, attribute.getName());
        attribElement.setAttribute(SCH_ATTRIB_TYPE, "xs:string");
        attribElement.setAttribute("use", "optional");
        complexType.addContent(attribElement);
      }
    } else {
      Element simpleElement = new Element(SCH_ELEMENT, XS, XS_SCHEMA);
      newElement = simpleElement;
      simpleElement.setAttribute("name", xml.getName());
      simpleElement.setAttribute("type", "xs:string");
      schemaElement.addContent(simpleElement);
    }
    return newElement;
  }

  public String getName(Element e) {
    String rv = null;
    Attribute nameAttr = e.getAttribute(SCH_ATTRIB_NAME);
    if (nameAttr != null)
      rv = nameAttr.getValue();
    return rv;
  }

  public Element findRootElementofSchema(Element schemaRoot, String rootElementName) {
    List chList = schemaRoot.getChildren();
    // The schema is serialized once and stripped of spaces so that ref="name" can be found with a
    // plain substring search.
    String schemaNoBlanks = elementToString(schemaRoot).replaceAll(SPACE, BLANK);
    Element rootElement = null;
    for (int i = 0; i < chList.size(); i++) {
      if (chList.get(i) instanceof Element) {
        Element e = (Element) chList.get(i);
        String eName = getName(e);
        // With no name given, the root is the first top-level child whose name is never used as a
        // ref. Null is returned if no child qualifies.
        if (rootElementName == null) {
          // the root is the first top level element that is never referenced
          if (schemaNoBlanks.indexOf("ref=\"" + eName + "\"") == -1) {
            rootElement = e;
            break;
          }
        } else if (rootElementName.equals(eName)) {
          rootElement = e;
          break;
        }
      }
    }
    return rootElement;
  }

  /**
   * This is synchronized because it writes the instance field nameSpace, which newElement reads
   * during the whole build.
   */
  public synchronized Document deriveTemplateFromSchema(Document schema, String rootElementName) throws JDOMException {
    Element root = schema.getRootElement();
    try {
      nameSpace = root.getAttribute("targetNamespace").getValue();
    } catch (Exception e) {
      // A missing targetNamespace leaves nameSpace null, and template elements are then created
      // without a namespace.
      nameSpace = null;
    }
    Element rootElement = findRootElementofSchema(root, rootElementName);
    // replace named root element with found root element
    rootElementName = getName(rootElement);
    Document template = new Document();
    Element templateRoot = newElement(rootElementName);
    template.setRootElement(templateRoot);
    buildTemplate(rootElement, templateRoot, root);
    return template;
  }

  /**
   * Derives the base element for an element declaration or reference from the schema
   *
   * @param e The element (derived from the current schema) to copy from
   * @param schemaRoot The root element of the current schema
   * @return The derived 'base' element with type decendents copied
   *
   */
  public Element getBaseElementFromSchema(Element e, Element schemaRoot) {
    Element rv = null;
    Attribute nameAttr = e.getAttribute(SCH_ATTRIB_NAME);
    if (nameAttr != null) {
      // found an 'element' declaration
      rv = (Element) e.clone();
      // Get the type (if any) and copy the decendent elemtns/attribs found
      Attribute typeAttr = e.getAttribute(SCH_ATTRIB_TYPE);
      if (typeAttr != null) {
        // Look for schema complex type with matching name
        String name = typeAttr.getValue();
        // The prefix is dropped, so "tns:AddressType" is matched as "AddressType" against
        // top-level schema children. Built-in types such as "xs:string" normally match nothing and
        // add no content.
        int colonAt = name.indexOf(":");
        if (colonAt != -1) {
          name = name.substring(colonAt + 1);
        }
        List eList = schemaRoot.getChildren();
        Element typeElement = null;
        for (int i = 0; i < eList.size(); i++) {
          Element be = (Element) eList.get(i);
          if ((name.equals(getName(be)))) {
            typeElement = be;
            break;
          }
        }
        if (typeElement != null) {
          // copy the contents of this element as decendents of the parent
          // base element
          List typeChildren = typeElement.getChildren();
          for (int i = 0; i < typeChildren.size(); i++) {
            // The type's children are cloned into the cloned declaration, so the schema document
            // itself is not modified.
            rv.addContent((Element) ((Element) typeChildren.get(i)).clone());
          }
        }
      }
    } else {
      nameAttr = e.getAttribute(SCH_ATTRIB_REF);
      if (nameAttr != null) {
        // found an 'element' reference use reference to locate root complex
        // type
        String name = nameAttr.getValue();
        // The prefix is dropped as for a type, so "tns:Order" is matched as "Order".
        name = name.substring(name.indexOf(":") + 1);
        // Find reference named element and get its decendents
        List eList = schemaRoot.getChildren();
        for (int i = 0; i < eList.size(); i++) {
          Element be = (Element) eList.get(i);
          if ((name.equals(getName(be)))) {
            // Use referenced element as base
            rv = be;
            break;
          }
        }
      }
    }
    // This is null when e has neither a name nor a ref attribute, or when the ref names no
    // top-level element.
    return rv;
  }

  /**
   * Builds a Template (skeleton beanstalk) for an element
   *
   * @param xml  The schema element declaration to build from.
   * @param template  The template Element instance to create
   * @param schemaRoot The root element of the current schema
   *
   * @see Element
   */
  private void buildTemplate(Element xml, Element template, Element schemaRoot) {
    // Only xs:element nodes produce template content. Any other node is ignored.
    if (xml.getName().equals("element")) {
      Element baseElement = getBaseElementFromSchema(xml, schemaRoot);
      String name = getName(baseElement);
      ArrayList xmlChildren = new ArrayList();
      // The search stops at the first xs:element on each branch. Deeper declarations belong to
      // those children and are handled by the recursive call.
      findFirstDecendersByName(baseElement, SCH_ELEMENT, xmlChildren, -1);
      ArrayList xmlAttribs = new ArrayList();
      // A depth of 3 finds attributes up to three levels below the declaration, e.g.
      // element/complexType/attribute at level 2. It keeps the attributes of nested child
      // elements, which sit deeper, off this one.
      findFirstDecendersByName(baseElement, SCH_ATTRIB, xmlAttribs, 3);
      // build attribs
      for (int i = 0; i < xmlAttribs.size(); i++) {
        Element attribute = (Element) xmlAttribs.get(i);
        // Attributes are created with empty values as placeholders to be filled by setValue.
        template.setAttribute(getName(attribute), BLANK);
      }
      // build children
      if (xmlChildren.size() > 0) {
        for (int i = 0; i < xmlChildren.size(); i++) {
          Element e = getBaseElementFromSchema((Element) xmlChildren.get(i), schemaRoot);
          // Children whose ref matches no top-level element are skipped.
          if (e != null) {
            Element templateElement = newElement(getName(e));
            template.addContent(templateElement);
            // A declaration is expanded with its type by buildTemplate itself; a reference passes
            // the element it names.
            Element child = (Element) xmlChildren.get(i);
            buildTemplate(getName(child) != null ? child : e, templateElement, schemaRoot);
          }
        }
      }
    }

  }

  /**
   * Create a new element with the associated name space attached
   */
  public Element newElement(String name) {
    Element e = null;
    // Elements get the "ns" prefix in the target namespace taken by the last
    // deriveTemplateFromSchema call, or no namespace if none was found.
    if (StringTools.isEmpty(nameSpace))
      e = new Element(name);
    else
      e = new Element(name, "ns", nameSpace);
    return e;
  }

  /**
   * Create a new element with the text set, no name space is attached
   */
  public static Element newElement(String name, String value) {
    Element e = new Element(name);
    e.setText(value);
    return e;
  }

  /**
   * This parses the zero-based index from a path step, e.g. "Email[1]" gives 1. No brackets or a
   * non-numeric index gives 0.
   */
  private int getRecordNumber(String xpath) {
    int rv, sqBrOpenAt, sqBrCloseAt;
    rv = 0;
    sqBrOpenAt = xpath.indexOf("[");
    sqBrCloseAt = xpath.indexOf("]");
    if ((sqBrOpenAt != -1) && (sqBrCloseAt != -1)) {
      try {
        rv = Integer.parseInt(xpath.substring(sqBrOpenAt + 1, sqBrCloseAt));
      } catch (Exception e) {}
    }
    return rv;
  }

  /**
   * This returns the text after the first '@', e.g. "Customer@id" gives "id", or null if there is
   * no '@'.
   */
  private String getAttribName(String xpath) {
    String rv = null;
    int atSignAt;
    atSignAt = xpath.indexOf("@");
    if (atSignAt != -1)
      rv = xpath.substring(atSignAt + 1);
    return rv;
  }

  /**
   * This strips any index or attribute suffix, e.g. "Email[1]" and "Email@id" both give "Email".
   */
  private String getElementName(String xpath) {
    int atSignAt;
    int sqBrOpenAt;
    atSignAt = xpath.indexOf("@");
    sqBrOpenAt = xpath.indexOf("[");
    if (sqBrOpenAt > -1) {
      return xpath.substring(0, sqBrOpenAt);
    }
    if (atSignAt > -1) {
      return xpath.substring(0, atSignAt);
    }
    return xpath;
  }

  public void setValue(Document xml, String xPath, String value) {
    // The leading slash is dropped so that split does not yield an empty first step.
    if (xPath.startsWith(F_SLASH)) {
      xPath = xPath.substring(1);
    }
    String elementName;
    String elements[] = xPath.split(F_SLASH);
    Element parentElement = xml.getRootElement();
    Namespace parentNS = parentElement.getNamespace();
    Element currentElement = null;
    // The attribute name comes from the whole path, so a '@' in any step makes this set an
    // attribute on the final element.
    String attribName = getAttribName(xPath);
    // the first path element is the root element, start below it
    for (int i = 1; i < elements.length; i++) {
      elementName = elements[i];
      int recordId = getRecordNumber(elementName);
      elementName = getElementName(elementName);
      // Lookups and new elements both use the root's namespace, so template elements created with
      // the "ns" namespace are found again.
      List children = parentElement.getChildren(elementName, parentNS);
      // If the index is past the existing children, exactly one new element is appended.
      // "Email[5]" with two existing siblings therefore creates the third, not the sixth.
      if (children.size() <= recordId) {
        currentElement = new Element(elementName, parentNS);
        parentElement.addContent(currentElement);
      } else {
        currentElement = (Element) children.get(recordId);
      }
      parentElement = currentElement;
    }
    if (attribName != null) {
      parentElement.setAttribute(attribName, value);
    } else {
      // Setting the text replaces any existing content of the element.
      parentElement.setText(value);
    }
  }


  public static String readFile(String fileName) {
    try {
      DataInputStream dis = new DataInputStream(new FileInputStream(fileName));
      // The buffer size is taken from available(), and the bytes are decoded with the platform
      // default charset.
      byte data[] = new byte[dis.available()];
      dis.readFully(data);
      String input = new String(data);
      dis.close();
      return input;
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure prints the stack trace and returns null instead of throwing.
      return null;
    }
  }

  /**
   * This demo derives a template from a schema file at a fixed path. It then fills in plain
   * element, '@' attribute and '[n]' indexed paths and prints the result before and after.
   */
  public static final void main(String args[]) {
    try {
      DataInputStream dis = new DataInputStream(new FileInputStream("C:/Paraphraser/testdata/CEMInquiryReply.xsd"));
      byte data[] = new byte[dis.available()];
      dis.readFully(data);
      String input = new String(data);
      dis.close();
      XMLTools tools = new XMLTools();
      Document template = tools.deriveTemplateFromSchema(tools.parseToJDOM(input), null);
      System.out.println(tools.documentToString(template));
      tools.setValue(template, "Reply/SiebelMessage/ExampleCEMProfileInquiryIO/Customer/ContactRowId", "TestElm");
      tools.setValue(template, "Reply/SiebelMessage/ExampleCEMProfileInquiryIO/Customer@id", "TestAttrib");
      tools.setValue(template, "Reply/SiebelMessage/ExampleCEMProfileInquiryIO/Customer/ListOfEmail/Email[0]/SessionId",
          "TestElmRow0E1");
      tools.setValue(template, "Reply/SiebelMessage/ExampleCEMProfileInquiryIO/Customer/ListOfEmail/Email[0]/CEMDeviceId",
          "TestElmRow0E2");
      tools.setValue(template, "Reply/SiebelMessage/ExampleCEMProfileInquiryIO/Customer/ListOfEmail/Email[1]/SessionId",
          "TestElmRow1E1");

      System.out.println(tools.documentToString(template));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
