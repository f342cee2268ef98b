/*
 * Parses the inside of one device element for DeviceListHandler. Each state element's attributes
 * become a Variable that is added to the Device when the state closes. Any other nested elements
 * are ignored. When the device element closes, the device is handed to the parent with addDevice
 * and the reader's content handler is set back to the parent.
 */
package app.smarthome.xml;

import home.automation.model.Device;
import home.automation.model.Variable;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DeviceStateHandler extends DefaultHandler
{
	protected XMLReader reader;
	protected DeviceListHandler parent;
	protected Device device;
	/**
	 * Set at a state start tag and cleared at its end tag, so a stray closing state tag adds
	 * nothing.
	 */
	protected Variable currentState = null;

	public DeviceStateHandler(XMLReader reader, DeviceListHandler parent,
			Device device) {
		this.reader = reader;
		this.parent = parent;
		this.device = device;
	}

	@Override
	public void characters(char ch[], int start, int length) {
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equalsIgnoreCase("device"))
		{
			if (device!=null)
			{
				// Hand the finished device back and let the list handler continue
				parent.addDevice(device);
				// Returning the reader lets the parent see the next device start tag or the
				// closing devices tag.
				reader.setContentHandler(parent);
			}
		}
		else if (qName.equalsIgnoreCase("state"))
		{
			if(currentState!=null)
			{
				this.device.addState(currentState);
				currentState=null;
			}
		}
	}

	/**
	 * Called when a tag starts
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {

		if (qName.equalsIgnoreCase("state"))
		{
			currentState=new Variable();

			String var_id=attributes.getValue("id");
			String var_name=attributes.getValue("variable");
			String var_service=attributes.getValue("service");
			String var_value=attributes.getValue("value");

			currentState.setId(var_id);
			currentState.setService(var_service);
			currentState.setVariable(var_name);
			currentState.setValue(var_value);
		}
	}
}
