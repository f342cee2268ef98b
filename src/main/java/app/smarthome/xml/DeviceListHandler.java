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
	protected List<Device> devices = new ArrayList<Device>();

	public DeviceListHandler(XMLReader reader, RootHandler parent) {
		this.reader = reader;
		this.parent = parent;
	}

	public void addDevice(Device d)
	{
		devices.add(d);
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
			Device d=new Device();

			String val_id=attributes.getValue("id");
			String val_name=attributes.getValue("name");
			String val_local_udn=attributes.getValue("local_udn");
			String val_manufacturer=attributes.getValue("manufacturer");
			String val_room=attributes.getValue("room");
			String val_device_type=attributes.getValue("device_type");
			String val_category_num=attributes.getValue("category_num");
			
			int category=-1;
			if (val_category_num!=null)
			{
				try
				{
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
			
			d.setId(val_id);
			d.setName(val_name);
			d.setType(val_local_udn);
			d.setDescription(val_manufacturer);
			d.setRoom(val_room);
			d.setLabel(val_device_type);
			d.setIndex(category);
			
			// The device's states are parsed by a nested handler
			DeviceStateHandler h=new DeviceStateHandler(reader, this, d);
			reader.setContentHandler(h);
		}
	}
}
