/*
 * Entry handler for the legacy format, producing a SystemState. A root start tag creates the state
 * from its attributes. A devices start tag hands the reader to a LegacyDeviceListHandler, which
 * passes the collected tasks back through storeDevices. getData returns the result after parsing.
 */
package app.smarthome.xml;

import home.automation.model.SystemState;
import home.automation.model.Task;

import java.util.Collection;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class LegacyRootHandler extends DefaultHandler
{
	protected XMLReader reader;
	/**
	 * Null until a root start tag is seen; storeDevices needs it, so root must open before
	 * devices.
	 */
	protected SystemState data;
	
	public LegacyRootHandler(XMLReader reader)
	{
		this.reader=reader;
	}
	
	public void storeDevices(Collection<Task> devices)
	{
		data.addDevices(devices);
	}
	
	public SystemState getData()
	{
		return data;
	}

	@Override
	public void characters(char ch[], int start, int length) {
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Closing root changes nothing; getData already holds the built state.
		if (qName.equalsIgnoreCase("root"))
		{			
		}
	}

	/**
	 * Called when a tag starts
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {

		if (qName.equalsIgnoreCase("root"))
		{
			data=new SystemState();

			// Each attribute is copied only when present, under a setter with a different name:
			// DataVersion to homeId, UserData_DataVersion to gatewayId, LoadTime to controllerId.
			String str_data_version = attributes.getValue("DataVersion");
			if (str_data_version != null)
			{
				data.setHomeId(str_data_version);
			}
			
			String str_userdata_data_version = attributes.getValue("UserData_DataVersion");
			if (str_userdata_data_version != null)
			{
				data.setGatewayId(str_userdata_data_version);
			}
			
			String str_load_time = attributes.getValue("LoadTime");
			if (str_load_time != null)
			{
				data.setControllerId(str_load_time);
			}
		}
		else if (qName.equalsIgnoreCase("devices"))
		{
			LegacyDeviceListHandler c=new LegacyDeviceListHandler(this.reader,this);
			reader.setContentHandler(c);
		}
	}
}
