/*
 * Collects Task objects for the devices element of the legacy format read by LegacyRootHandler.
 * Each device start tag creates a Task with id and optional status, then hands the reader to a
 * DeviceHandler for its states and jobs. That handler adds the finished task through addDevice and
 * gives control back. When devices closes, the list goes to the root handler and the reader
 * returns to it.
 */
package app.smarthome.xml;

import android.util.Log;

import home.automation.model.Status;
import home.automation.model.Task;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class LegacyDeviceListHandler extends DefaultHandler
{
	private static final String TAG=LegacyDeviceListHandler.class.getCanonicalName();
	protected XMLReader reader;
	protected LegacyRootHandler parent;
	/**
	 * Replaced at every device start tag; the DeviceHandler holds the same object while filling
	 * it.
	 */
	protected Task currentDevice = null;
	protected List<Task> devices = new ArrayList<Task>();

	public LegacyDeviceListHandler(XMLReader reader, LegacyRootHandler parent) {
		this.reader = reader;
		this.parent = parent;
	}

	public void addDevice(Task device)
	{
		devices.add(device);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equalsIgnoreCase("devices"))
		{
			parent.storeDevices(devices);
			reader.setContentHandler(parent);
		}
	}

	/**
	 * Called when a tag starts
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {

		if (qName.equalsIgnoreCase("device"))
		{
			currentDevice=new Task();

			String val_id=attributes.getValue("id");
			String val_status=attributes.getValue("status");
			
			currentDevice.setId(val_id);
			// A missing status leaves the Task's status as constructed; "3" is parsed and looked
			// up, and a null lookup leaves it unset.
			if (val_status!=null)
			{
				try
				{
					int code=Integer.parseInt(val_status);
					Status s=Status.fromCode(code);
					if (s!=null)
					{
						currentDevice.setStatus(s);
					}
				}
				catch(NumberFormatException ex)
				{
					// An unparsable code is only logged; the device is still parsed and added.
					Log.i(TAG, "Unable to parse status code: "+val_status, ex);
				}
			}

			// The device's children are parsed by a nested handler
			DeviceHandler h=new DeviceHandler(reader, this, currentDevice);
			// Events inside this device go to the nested handler until it restores this one on the
			// closing device tag.
			reader.setContentHandler(h);
		}
	}
}
