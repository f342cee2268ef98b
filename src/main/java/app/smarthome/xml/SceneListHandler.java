/*
 * Collects Scene objects for a scenes element read by RootHandler. Each scene start tag becomes a
 * Scene with id, name and room, added at once unless marked notification_only. When scenes closes,
 * the list goes to the root handler through storeScenes and the reader returns to it.
 */
package app.smarthome.xml;

import home.automation.model.Scene;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SceneListHandler extends DefaultHandler
{
	protected XMLReader reader;
	protected RootHandler parent;
	/**
	 * Holds only scenes that passed the notification_only check.
	 */
	protected List<Scene> scenes = new ArrayList<Scene>();

	public SceneListHandler(XMLReader reader, RootHandler parent) {
		this.reader = reader;
		this.parent = parent;
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equalsIgnoreCase("scenes"))
		{
			parent.storeScenes(scenes);
			// Returning the reader lets the root handler dispatch any later section.
			reader.setContentHandler(parent);
		}
	}

	/**
	 * Called when a tag starts
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {

		if (qName.equalsIgnoreCase("scene"))
		{
			Scene scene=new Scene();
			String val_id=attributes.getValue("id");
			String val_name=attributes.getValue("name");
			String val_room=attributes.getValue("room");
			String notification_only=attributes.getValue("notification_only");

			scene.setId(val_id);
			scene.setName(val_name);
			scene.setRoom(val_room);

			// Scenes flagged as notification_only are skipped
			if (notification_only==null || notification_only.trim().length()==0)
			{
				scenes.add(scene);
			}
		}
	}
}
