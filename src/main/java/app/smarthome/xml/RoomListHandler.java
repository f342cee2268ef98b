/*
 * Collects Room objects for a rooms element read by RootHandler. Each room start tag is turned
 * into a Room from its id and name and added immediately. Nested content is not handled. When
 * rooms closes, the list goes to the root handler through storeRooms and the reader returns to it.
 */
package app.smarthome.xml;

import home.automation.model.Room;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RoomListHandler extends DefaultHandler
{
	protected XMLReader reader;
	protected RootHandler parent;
	protected List<Room> rooms = new ArrayList<Room>();

	public RoomListHandler(XMLReader reader, RootHandler parent) {
		this.reader = reader;
		this.parent = parent;
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equalsIgnoreCase("rooms"))
		{
			parent.storeRooms(rooms);
			// Restoring the parent lets it dispatch the next devices, rooms or scenes section.
			reader.setContentHandler(parent);
		}
	}

	/**
	 * Called when a tag starts
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {

		// Rooms need no nested handler, so each is added at its start tag.
		if (qName.equalsIgnoreCase("room"))
		{
			Room room=new Room();
			String val_id=attributes.getValue("id");
			String val_name=attributes.getValue("name");
			
			room.setId(val_id);
			room.setName(val_name);
			rooms.add(room);
		}
	}
}
