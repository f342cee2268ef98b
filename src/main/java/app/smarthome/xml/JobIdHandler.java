package app.smarthome.xml;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Extracts the text of a JobID element. getJobId returns null if none was seen, and the last one
 * if several were.
 */
public class JobIdHandler extends DefaultHandler
{
	protected String text=null;
	protected String jobId;

	public JobIdHandler(XMLReader reader) {
	}
	
	public String getJobId()
	{
		return jobId;
	}
	/**
	 * Collects the text content of the current element, which may come in several chunks
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		text = text + new String(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equalsIgnoreCase("JobID"))
		{
			this.jobId=text;
		}		
	}

	/**
	 * Called when a tag starts
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Resetting at every start tag keeps text from earlier elements out of the job id.
		text = "";
	}
}
