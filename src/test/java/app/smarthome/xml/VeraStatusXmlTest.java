/*
 * Feeds fixed XML strings through a standard SAX parser with the app's handlers and checks what
 * they extract. The status handler maps root attributes to the home, gateway and controller ids
 * and collects the devices with their states and jobs. The job-id handler reports the text of a
 * JobID element, or null when there is none.
 */
package app.smarthome.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import home.automation.model.Job;
import home.automation.model.Status;
import home.automation.model.SystemState;
import home.automation.model.Task;
import home.automation.model.Variable;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Vera status poll (data_request?id=status) and command answers read by the SAX handlers. */
@RunWith(RobolectricTestRunner.class)
public class VeraStatusXmlTest {

    /**
     * Two devices: the first has one state and one job, and the second has a non-numeric status
     * and an empty states element yet still counts toward the two devices read.
     */
    private static final String STATUS = "<root DataVersion=\"77\" UserData_DataVersion=\"5\" LoadTime=\"1234\"><devices>"
            + "<device id=\"3\" status=\"4\"><states>"
            + "<state id=\"1\" service=\"urn:upnp-org:serviceId:SwitchPower1\" variable=\"Status\" value=\"1\"/>"
            + "</states><Jobs><job id=\"9\" name=\"job_9\" comments=\"\" status=\"2\"/></Jobs></device>"
            + "<device id=\"4\" status=\"x\"><states/></device>"
            + "</devices></root>";

    @Test
    public void statusDocumentGivesDevicesStatesAndJobs() throws Exception {
        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        LegacyRootHandler handler = new LegacyRootHandler(parser.getXMLReader());
        parser.parse(new ByteArrayInputStream(STATUS.getBytes()), handler);
        SystemState state = handler.getData();

        // The root attributes map as DataVersion to the home id, UserData_DataVersion to the
        // gateway id and LoadTime to the controller id.
        assertEquals("77", state.getHomeId());
        assertEquals("5", state.getGatewayId());
        assertEquals("1234", state.getControllerId());
        assertEquals(2, state.getDevices().size());
        Task first = state.getDevices().iterator().next();
        assertEquals("3", first.getId());
        Variable status = first.getVariables().iterator().next();
        assertEquals("urn:upnp-org:serviceId:SwitchPower1", status.getService());
        assertEquals("Status", status.getVariable());
        assertEquals("1", status.getValue());
        Job job = first.getJobs().iterator().next();
        // The job's numeric status attribute 2 is compared through Status.fromCode rather than as
        // raw text.
        assertEquals(Status.fromCode(2), job.getStatus());
    }

    @Test
    public void jobIdIsTheLastJobIdElement() throws Exception {
        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        JobIdHandler handler = new JobIdHandler(parser.getXMLReader());
        parser.parse(new ByteArrayInputStream(
                "<u:SetTargetResponse xmlns:u=\"x\"><JobID>42</JobID></u:SetTargetResponse>".getBytes()), handler);
        assertEquals("42", handler.getJobId());

        // A fresh handler is used for the second document, so the job id from the first cannot
        // carry over.
        handler = new JobIdHandler(parser.getXMLReader());
        parser.parse(new ByteArrayInputStream("<ok/>".getBytes()), handler);
        // A response with no JobID element leaves the id null.
        assertNull(handler.getJobId());
    }
}
