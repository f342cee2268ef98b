/*
 * Collects Device objects for a devices element of the configuration read by RootHandler. Each
 * device start tag builds a Device from its attributes and hands the reader to a
 * DeviceStateHandler. That handler parses the nested states, calls addDevice when the device
 * closes, and returns control here. When devices closes, the collected list goes to the root
 * handler through storeDevices and the reader is returned to it.
 */
package app.smarthome.xml;

import android.util.Log;

import home.automation.model.Device;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DeviceListHandler extends DefaultHandler
{
	private static final String TAG=DeviceListHandler.class.getCanonicalName();
	protected XMLReader reader;
	protected RootHandler parent;
	/**
	 * Filled only through addDevice, so a device is listed only once its nested handler has seen
	 * the closing device tag.
	 */
	protected List<Device> devices = new ArrayList<Device>();

	public DeviceListHandler(XMLReader reader, RootHandler parent) {
		this.reader = reader;
		this.parent = parent;
	}

	public void addDevice(Device device)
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
			Device device=new Device();

			String val_id=attributes.getValue("id");
			String val_name=attributes.getValue("name");
			String val_local_udn=attributes.getValue("local_udn");
			String val_manufacturer=attributes.getValue("manufacturer");
			String val_room=attributes.getValue("room");
			String val_device_type=attributes.getValue("device_type");
			String val_category_num=attributes.getValue("category_num");
			
			// Stays -1 when the attribute is missing, empty or not a number; "12" gives 12, ""
			// gives -1, and "x" gives -1 with a debug log.
			int category=-1;
			if (val_category_num!=null)
			{
				try
				{
					// Checking for empty first avoids both the exception and the log line for an
					// attribute given as "".
					if (!val_category_num.isEmpty())
					{
						category=Integer.parseInt(val_category_num);
					}
				}
				catch(NumberFormatException ex)
				{
					Log.d(TAG, "Unable to convert category_num to integer: "+val_category_num);
				}
			}
			
			device.setId(val_id);
			device.setName(val_name);
			// Attributes do not map to setters by name here: local_udn goes to setType and
			// manufacturer to setDescription.
			device.setType(val_local_udn);
			device.setDescription(val_manufacturer);
			device.setRoom(val_room);
			device.setDeviceType(val_device_type);
			device.setCategory(category);
			
			// The device's states are parsed by a nested handler
			DeviceStateHandler h=new DeviceStateHandler(reader, this, device);
			// From here until the device closes this handler receives no events, which is why the
			// device is not added to the list here.
			reader.setContentHandler(h);
		}
	}
}
