/*
 * Builds one Task from the inside of a device element, after LegacyDeviceListHandler hands the
 * reader to this handler. A state or job start tag creates a fresh Variable or Job from its
 * attributes. The matching end tag attaches that object to the task and clears the field. When the
 * device element closes, the task is passed to the parent through addDevice and the reader's
 * content handler is set back to the parent, which then resumes receiving events. Text between
 * tags is ignored, so all data comes from attributes.
 */
package app.smarthome.xml;

import android.util.Log;

import home.automation.model.Job;
import home.automation.model.Status;
import home.automation.model.Task;
import home.automation.model.Variable;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DeviceHandler extends DefaultHandler
{
	private static final String TAG=DeviceHandler.class.getCanonicalName();
	protected XMLReader reader;
	protected LegacyDeviceListHandler parent;
	/**
	 * The same Task object the parent created as its currentDevice, so fields the parent already
	 * set, such as id and status, are kept.
	 */
	protected Task device;
	/**
	 * Non-null only between a state start tag and its end tag; endElement adds it and resets it.
	 */
	protected Variable currentState = null;
	protected Job currentJob = null;

	public DeviceHandler(XMLReader reader, LegacyDeviceListHandler parent,
			Task device) {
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
				// Without this switch this handler would keep receiving events, and the parent
				// would never see the closing devices tag that stores its list.
				reader.setContentHandler(parent);
			}
		}
		else if (qName.equalsIgnoreCase("state"))
		{
			// Guards against an end tag with no open object, so a state is never added twice.
			if(currentState!=null)
			{
				this.device.addState(currentState);
				currentState=null;
			}
		}
		else if (qName.equalsIgnoreCase("job"))
		{
			if(currentJob!=null)
			{
				this.device.addJob(currentJob);
				currentJob=null;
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
		else if (qName.equalsIgnoreCase("job"))
		{
			currentJob=new Job();
			currentJob.setId(attributes.getValue("id"));
			currentJob.setComments(attributes.getValue("comments"));
			currentJob.setName(attributes.getValue("name"));
			String jobStatus=attributes.getValue("status");
			// Status is optional; when the attribute is absent the Job keeps whatever status it
			// was constructed with.
			if (jobStatus!=null)
			{
				try
				{
					// For example, status="2" is parsed to 2 and looked up; if fromCode yields
					// null, the status is left unset and the job is still added.
					Status s=Status.fromCode(Integer.parseInt(jobStatus));
					if (s!=null)
					{
						currentJob.setStatus(s);
					}
				}
				catch(NumberFormatException ex)
				{
					// A non-numeric value such as "abc" is only logged, and the job is still
					// attached at its end tag.
					Log.i(TAG, "Unable to convert job status code: "+jobStatus, ex);
				}
			}
		}		
	}
}
