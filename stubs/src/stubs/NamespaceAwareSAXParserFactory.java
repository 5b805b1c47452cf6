// Stands in for Android's SAX parser factory, whose parsers report each element's localName: hands out
// the JVM's own parsers with namespace processing on. Selected with
// -Djavax.xml.parsers.SAXParserFactory=stubs.NamespaceAwareSAXParserFactory.
package stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class NamespaceAwareSAXParserFactory extends SAXParserFactory
{
	private final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

	public NamespaceAwareSAXParserFactory()
	{
		jvm.setNamespaceAware(true);
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException
	{
		// Only setFeature reaches these parsers; setValidating or setNamespaceAware on this
		// factory leave them unchanged, unlike the JDK's factory.
		return jvm.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException
	{
		jvm.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException
	{
		return jvm.getFeature(name);
	}
}
