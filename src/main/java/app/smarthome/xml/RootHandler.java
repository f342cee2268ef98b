/*
 * Entry handler for the current configuration format, producing a HomeConfig. A root start tag
 * creates the config and copies its attributes. Devices, rooms and scenes start tags each hand the
 * reader to a list handler. That handler reports back through storeDevices, storeRooms or
 * storeScenes and restores this handler when its section closes. getData returns the result after
 * parsing.
 */
package app.smarthome.xml;

import home.automation.model.Device;
import home.automation.model.HomeConfig;
import home.automation.model.Room;
import home.automation.model.Scene;

import java.util.Collection;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RootHandler extends DefaultHandler
{
	protected XMLReader reader;
	/**
	 * Created at the root start tag; the store methods use it, so root must open before any
	 * section.
	 */
	protected HomeConfig data;
	
	public RootHandler(XMLReader reader)
	{
		this.reader=reader;
	}
	
	/**
	 * Called by a child list handler just before it hands the reader back, once per section
	 * element.
	 */
	public void storeDevices(Collection<Device> devices)
	{
		data.addDevices(devices);
	}

	public void storeRooms(Collection<Room> rooms)
	{
		data.addRooms(rooms);
	}

	public void storeScenes(Collection<Scene> scenes)
	{
		data.addScenes(scenes);
	}

	@Override
	public void characters(char ch[], int start, int length) {
	}

	public HomeConfig getData()
	{
		return data;
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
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
			data=new HomeConfig();

			// Mode and mode_change_delay are parsed as integers and silently skipped when not
			// numeric; "5" sets 5, "five" sets nothing.
			String str_mode = attributes.getValue("Mode");
			if (str_mode != null)
			{
				try
				{
					int val=Integer.parseInt(str_mode);
					data.setMode(val);
				}
				catch(NumberFormatException ex)
				{
				}
			}
			
			String str_mode_change_delay = attributes.getValue("mode_change_delay");
			if (str_mode_change_delay != null)
			{
				try
				{
					int val=Integer.parseInt(str_mode_change_delay);
					// mode_change_delay is stored through setVersion.
					data.setVersion(val);
				}
				catch(NumberFormatException ex)
				{
				}
			}

			String str_data_version = attributes.getValue("DataVersion");
			if (str_data_version != null)
			{
				// DataVersion is stored as the config's name.
				data.setName(str_data_version);
			}
		}
		else if (qName.equalsIgnoreCase("devices"))
		{
			// A new list handler is made for each section element, so two devices sections yield
			// two separate storeDevices calls.
			DeviceListHandler c=new DeviceListHandler(this.reader,this);
			reader.setContentHandler(c);
		}
		else if (qName.equalsIgnoreCase("rooms"))
		{
			RoomListHandler c=new RoomListHandler(this.reader,this);
			reader.setContentHandler(c);
		}
		else if (qName.equalsIgnoreCase("scenes"))
		{
			SceneListHandler c=new SceneListHandler(this.reader,this);			
			reader.setContentHandler(c);
		}
	}
}
