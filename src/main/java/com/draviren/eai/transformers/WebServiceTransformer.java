/*
 * Transformer for SOAP web services. toServiceObject turns a JDOM envelope into a string in the
 * SOAP envelope namespace. toXML parses a reply string back into a JDOM document with every
 * element stripped to no namespace. deriveSRDefinitions reads a WSDL document and builds an
 * SRDefinition for every binding operation of every port of every service; its inbound and
 * outbound schemas wrap the message parts in an Envelope/Header/Body element declaration built by
 * getSchema and getSOAPEnvelopeSchema. The endpoint URL and SOAP action found in the WSDL's SOAP
 * extensions are attached to each definition as properties.
 */
package com.draviren.eai.transformers;

import com.draviren.eai.SRDefinition;
import com.draviren.eai.Transformer;
import com.draviren.util.XMLTools;
import com.ibm.wsdl.xml.WSDLReaderImpl;

import java.io.StringReader;
import java.sql.DriverPropertyInfo;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.ElementExtensible;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.xml.sax.InputSource;

public class WebServiceTransformer extends Transformer {

    /**
     * Used for the schema conversion and printing in getSchema, while toServiceObject and toXML go
     * through the inherited super.xmlTools.
     */
    private XMLTools xmlTools = new XMLTools();
    /**
     * Keys for findExtElement: the endpoint address on a port and the SOAP action on a binding
     * operation.
     */
    private final static Class EXT_CLASS_SOAP_ADDRESS = SOAPAddress.class;
    private final static Class EXT_CLASS_SOAP_ACTION = SOAPOperation.class;

    //
    // Transformer Interface
    //
    public WebServiceTransformer() {
    }

    /**
     * Has no parameters of its own, so when this transformer is used EAIJdbcDriver.getPropertyInfo
     * lists only the transporter's parameters.
     */
    public DriverPropertyInfo[] getConfigParamterNames() {
        return new DriverPropertyInfo[0];
    }

    public Object toServiceObject(Document xml) {
        // The root and its Header and Body children are looked up in the root's own namespace and
        // moved into the SOAP envelope namespace. If either child is missing, getChild returns
        // null and the call throws NullPointerException. Elements inside Header and Body keep
        // their own namespaces.
        Element envelope = xml.getRootElement();
        Namespace tns = envelope.getNamespace();

        envelope.setNamespace(XMLTools.SOAP_ENV_NS);
        envelope.getChild("Header", tns).setNamespace(XMLTools.SOAP_ENV_NS);
        envelope.getChild("Body", tns).setNamespace(XMLTools.SOAP_ENV_NS);

        return super.xmlTools.documentToString(xml);
    }

    public Document toXML(Object serviceObject) {
        try {
            // Any parse failure returns an empty Document with no root element instead of
            // throwing.
            Document doc = super.xmlTools.parseToJDOM(serviceObject.toString());
            cleanNameSpaces(doc.getRootElement());

            return doc;
        }
        catch(Exception ex) {
            return new Document();
        }

    }

    private void cleanNameSpaces(Element element) {
        // Puts the element in no namespace, then recurses into every child element. For example,
        // soap:Envelope/soap:Body/m:Result becomes Envelope/Body/Result. Attributes are left
        // unchanged.
        element.setNamespace(null);
        Iterator children = element.getChildren().iterator();
        while ( children.hasNext() ) {
            Element childElement = (Element)  children.next();
            cleanNameSpaces(childElement);
        }
    }

    /**
     * The properties passed by EAIConnection are ignored.
     */
    public void init(Properties params) {
    }

    /**
     * Linear scan that returns the first extensibility element of class c, or null when none
     * matches.
     */
    private ExtensibilityElement findExtElement(ElementExtensible parent, Class c) {
        List extElements = parent.getExtensibilityElements();

        for (int i = 0; i < extElements.size(); i++) {
            if ( c.isInstance(extElements.get(i)) ) {
                return (ExtensibilityElement)extElements.get(i);
            }
        }

        return null;
    }

    public SRDefinition[] deriveSRDefinitions(String ifdName, String[] wsdlSources) {
        ArrayList srList = new ArrayList(5);

        try {
            // Only the first source is read. An empty array fails inside the try and ends as an
            // IllegalArgumentException.
            Definition wsdlDef = new WSDLReaderImpl().readWSDL(null, new InputSource(new StringReader(wsdlSources[0])));
            Map svcMap = wsdlDef.getServices();

            Iterator svcNames = svcMap.keySet().iterator();

            while ( svcNames.hasNext() ) {
                Service svc = (Service)svcMap.get(svcNames.next());
                Map portMap = svc.getPorts();

                Iterator portNames = portMap.keySet().iterator();

                while ( portNames.hasNext() ) {
                    String portName = portNames.next().toString();
                    Port port = (Port)portMap.get(portName);

                    // Looked up once per port, so every operation of that port gets the same URL
                    // property; a port without a SOAP address gives no URL.
                    SOAPAddress soapAddress = (SOAPAddress)findExtElement(port, EXT_CLASS_SOAP_ADDRESS);
                    Binding binding = port.getBinding();

                    List bOperations = binding.getBindingOperations();
                    for (int i = 0; i < bOperations.size(); i++) {
                        BindingOperation bOp = (BindingOperation)bOperations.get(i);
                        Operation operation = bOp.getOperation();


                        // i counts operations within one port's binding, so names repeat across
                        // ports. With ifdName "test", two ports with two operations each give
                        // test_0, test_1, test_0, test_1.
                        // A one-way operation has no output: its reply is an empty message.
                        SRDefinition srd = new SRDefinition(ifdName + "_" + i,
                                                            operation.getName(),
                                                            getSchema(operation.getInput().getMessage(), wsdlDef),
                                                            getSchema(operation.getOutput() == null ? wsdlDef.createMessage() : operation.getOutput().getMessage(), wsdlDef));

                        // Both roots name the Envelope element that getSchema declares for the
                        // input and the output.
                        srd.setInBoundRoot("Envelope");
                        srd.setOutBoundRoot("Envelope");

                        if ( soapAddress != null ) {
                            srd.setProperty("URL", soapAddress.getLocationURI());
                        }

                        // Unlike the address, the SOAP action is taken from each binding operation
                        // separately.
                        SOAPOperation soapOp = (SOAPOperation)findExtElement(bOp, EXT_CLASS_SOAP_ACTION);

                        if ( soapOp != null ) {
                            srd.setProperty("SOAP_ACTION", soapOp.getSoapActionURI());
                        }

                        srList.add(srd);
                    }
                }
            }
        }
        catch(Exception ex) {
            // Any failure is printed and thrown on, so the caller keeps the definitions it has.
            ex.printStackTrace();
            throw new IllegalArgumentException(ex);
        }

        // Passing a typed array makes toArray return an SRDefinition[]; with no services or
        // operations the result is empty.
        SRDefinition[] srd = new SRDefinition[srList.size()] ;
        srd = (SRDefinition[])srList.toArray(srd);

        return srd;
    }

    private Document getSchema(Message message, Definition wsdlDef) {
        Map partMap = message.getParts();
        Iterator partList = partMap.values().iterator();

        Document doc = new Document();
        // Fallback when the WSDL has no types section or no schema in it: an empty schema element
        // in the XML Schema namespace, with no prefix.
        Element schemaRoot = new Element("schema", "http://www.w3.org/2001/XMLSchema");

        // Only the first schema under types is used. The envelope declaration is added to it and
        // takes that schema's root namespace. The schema is read again on each call, once for the
        // input and once for the output.
        Schema schema = wsdlDef.getTypes() == null ? null : (Schema)findExtElement(wsdlDef.getTypes(), Schema.class);

        if ( schema != null ) {
            schemaRoot = xmlTools.w3cElementToJDOM(schema.getElement());
        }
        Element wsSOAPxsd = getSOAPEnvelopeSchema(partList, schemaRoot.getNamespace(), wsdlDef);
        schemaRoot.addContent(wsSOAPxsd);

        doc.setRootElement(schemaRoot);

        // Each derived schema is printed to the console.
        System.out.println(xmlTools.documentToString(doc));

        return doc;
    }

    private Element getSOAPEnvelopeSchema(Iterator partList, Namespace schemaNameSpace, Definition wsdlDef) {
        // Builds element Envelope holding a sequence of Header (no type) and then Body. Body's own
        // sequence holds one element per message part. A message with no parts, such as the empty
        // output of a one-way operation, leaves Body's sequence empty.
        Element envelope = new Element("element", schemaNameSpace);
        envelope.setAttribute("name","Envelope");

        Element envComplexType = new Element("complexType", schemaNameSpace);
        envelope.addContent(envComplexType);

        Element envComplexSeq = new Element("sequence", schemaNameSpace);
        envComplexType.addContent(envComplexSeq);

        Element header = new Element("element", schemaNameSpace);
        header.setAttribute("name","Header");
        envComplexSeq.addContent(header);

        Element body = new Element("element", schemaNameSpace);
        body.setAttribute("name","Body");
        envComplexSeq.addContent(body);

        Element bodyComplexType = new Element("complexType", schemaNameSpace);
        body.addContent(bodyComplexType);

        Element bodyComplexSeq = new Element("sequence", schemaNameSpace);
        bodyComplexType.addContent(bodyComplexSeq);

        while (partList.hasNext()) {

            Part part = (Part)partList.next();

            QName elementName = part.getElementName();
            QName typeName = part.getTypeName();

            Element partElement = new Element("element",schemaNameSpace);

            // A part declared by element becomes a ref to it, a part declared by type gets a name
            // and that type, each a QName whose prefix is declared on the part's element. A part
            // with neither still adds an element with no attributes.
            if ( elementName != null ) {
                partElement.setAttribute("ref", qualify(partElement, elementName));
            }
            else if ( typeName != null ) {
                partElement.setAttribute("name", part.getName());
                partElement.setAttribute("type", qualify(partElement, typeName));
            }

            bodyComplexSeq.addContent(partElement);
        }

        return envelope;
    }

    /**
     * The name as a QName value, "part:local", with the prefix declared on the element that
     * holds it; a name in no namespace stays unprefixed.
     */
    private String qualify(Element holder, QName name) {
        if ( name.getNamespaceURI().length() == 0 ) {
            return name.getLocalPart();
        }
        // Every reference uses the prefix part, declared on that part's own element, so parts from
        // different namespaces do not clash. For a QName with namespace urn:geo and local name
        // ZipCode, the element gets xmlns:part=urn:geo and the value part:ZipCode.
        holder.addNamespaceDeclaration(Namespace.getNamespace("part", name.getNamespaceURI()));
        return "part:" + name.getLocalPart();
    }

    /**
     * Reads a WSDL file from a fixed local path and derives definitions named test_0, test_1 and
     * so on. The result is discarded, so only the printed schemas show what was derived.
     */
    public static final void main(String[] args) {
        WebServiceTransformer wt = new WebServiceTransformer();

        String[] data = new String[] { XMLTools.readFile("C:\\downloads\\Zip2Geo.wsdl") };

        wt.deriveSRDefinitions("test", data);
    }
}
