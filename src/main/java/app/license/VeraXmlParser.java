/*
 * Parses XML response strings with SAX into a job ID, a SystemState or a HomeConfig. Each public
 * method builds a fresh factory and parser, wraps the string's bytes in a stream, runs one handler
 * over it and returns what the handler collected. Nothing is kept between calls.
 */
package app.license;

import home.automation.model.HomeConfig;
import home.automation.model.SystemState;
import app.smarthome.xml.JobIdHandler;
import app.smarthome.xml.LegacyRootHandler;
import app.smarthome.xml.RootHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class VeraXmlParser {

    /**
     * Turns off external general entities, external parameter entities and external DTD loading,
     * so a document cannot make the parser fetch outside resources; if a parser implementation
     * does not recognize one of these features, setFeature throws, and the caller sees a
     * SAXException.
     */
    private static SAXParserFactory newParserFactory() throws ParserConfigurationException, SAXException {
        final SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return spf;
    }

    public static String parseJobId(String xml) throws IOException, ParserConfigurationException, SAXException {
        final SAXParserFactory spf = newParserFactory();
        final SAXParser saxParser = spf.newSAXParser();

        // getBytes() uses the platform default charset, so non-ASCII text can be misread if that
        // charset differs from the encoding the XML declares.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
        JobIdHandler dataHandler = new JobIdHandler(saxParser.getXMLReader());
        saxParser.parse(inputStream, dataHandler);
        return dataHandler.getJobId();
    }

    public static SystemState parseStatus(String xml) throws IOException, ParserConfigurationException, SAXException {
        final SAXParserFactory spf = newParserFactory();
        final SAXParser saxParser = spf.newSAXParser();

        ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
        LegacyRootHandler dataHandler = new LegacyRootHandler(saxParser.getXMLReader());
        saxParser.parse(inputStream, dataHandler);
        // Returns whatever the handler built; parse failures have already been thrown as
        // SAXException by this point.
        return dataHandler.getData();
    }

    public static HomeConfig parseUserData(String xml) throws IOException, ParserConfigurationException, SAXException {
        final SAXParserFactory spf = newParserFactory();
        final SAXParser saxParser = spf.newSAXParser();

        ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
        RootHandler dataHandler = new RootHandler(saxParser.getXMLReader());
        saxParser.parse(inputStream, dataHandler);
        return dataHandler.getData();
    }
}
