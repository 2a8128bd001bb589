/*
 * Drives MappingTable with hand-built capture strings from a button device and checks, through the
 * requests logged by a local ControllerStub, which HTTP calls reach the controller. Each test gets
 * a fresh controller on a free port and a fresh buttons file in a temporary folder, and tearDown
 * stops the server. press hands the same packet string to isFromDeviceID and then to sendRequest,
 * the order the tests rely on, and calls counts the exact successful GET lines the stub logged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pcap4j.packet.UnknownPacket;

public class ButtonPressTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	ControllerStub controller;
	MappingTable table;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 makes the OS pick a free port. Devices 11 and 15 start numeric ("0", "99") and 13
		// starts "true", so the dim and off assertions can see a change.
		controller = new ControllerStub(0, "admin", "secret", new String[] {"11=0", "15=99", "13=true"});
		String c = " 127.0.0.1:" + controller.server.getAddress().getPort() + " admin secret ";
		// Buttons 8 and 9 carry the password "wrong", so the stub must answer them with 401. The
		// line for device 8 exists only for the foreign-device check.
		String lines = "7 1 10" + c + "toggle\n" + "7 2 11" + c + "dim\n" + "7 3 15" + c + "dim\n"
				+ "8 1 99" + c + "on\n" + "7 4 12" + c + "on\n" + "7 5 13" + c + "off\n"
				+ "7 6 14" + c + "scene\n" + "7 7 0" + c + "/api/refreshStates\n"
				+ "7 8 16" + c.replace("secret", "wrong") + "toggle\n" + "7 9 16" + c.replace("secret", "wrong") + "dim\n";
		File buttons = tmp.newFile("buttons.txt");
		Files.write(buttons.toPath(), lines.getBytes());
		table = new MappingTable(7, "127.0.0.1", 5000, buttons.getPath());
	}

	@After
	public void tearDown()
	{
		// Stopping with no delay frees the port before the next test builds its own controller.
		controller.server.stop(0);
	}

	// the string a live capture hands over for an Ethernet/IPv4/UDP frame from a button device
	static String packet(int device, int button)
	{
		byte[] frame = new byte[72];
		frame[12] = 0x08; // IPv4
		frame[14] = 0x45;
		frame[23] = 17; // UDP
		// The UDP payload starts at 42, which is 14 Ethernet bytes plus 20 IPv4 bytes (0x45 means
		// a 5-word header) plus 8 UDP bytes. The device therefore sits at frame byte 60, and the
		// button at 71, the last byte of the 72-byte frame.
		frame[42 + 18] = (byte) device;
		frame[42 + 29] = (byte) button;
		return UnknownPacket.newPacket(frame, 0, frame.length).toString();
	}

	void press(int button, int repeats)
	{
		String s = packet(7, button);
		for(int i = 0; i < repeats; i++)
		{
			assertTrue(table.isFromDeviceID(s));
			table.sendRequest(s);
		}
	}

	/**
	 * Only lines logged with status 200 count, so rejected requests never add to the tally.
	 */
	int calls(String request)
	{
		int n = 0;
		for(int i = 0; i < controller.requests.size(); i++)
		{
			if(controller.requests.get(i).equals("GET " + request + " 200"))
			{
				n++;
			}
		}
		return n;
	}

	@Test
	public void togglePressActsOnceAndAlternates()
	{
		// Three presses of the same button are expected to produce a single turnOn, and the next
		// three a single turnOff.
		press(1, 3);
		assertEquals("true", controller.value("10"));
		assertEquals(1, calls("/api/callAction?deviceID=10&name=turnOn"));
		press(1, 3);
		assertEquals("false", controller.value("10"));
		assertEquals(1, calls("/api/callAction?deviceID=10&name=turnOff"));
	}

	@Test
	public void actionTypes()
	{
		// Dim is expected to flip a numeric value: 11 goes from 0 to 99 and 15 from 99 to 0.
		press(2, 1);
		assertEquals("99", controller.value("11"));
		press(3, 1);
		assertEquals("0", controller.value("15"));
		press(4, 1);
		assertEquals("true", controller.value("12"));
		press(5, 1);
		assertEquals("false", controller.value("13"));
		press(6, 1);
		assertEquals(1, calls("/api/sceneControl?id=14&action=start"));
		press(7, 1);
		assertEquals(1, calls("/api/refreshStates"));
	}

	@Test
	public void otherDeviceShortPacketAndCountReset()
	{
		assertFalse(table.isFromDeviceID(packet(8, 1)));
		// A four-byte payload is too short to hold the device byte, so it must be rejected.
		assertFalse(table.isFromDeviceID("[data (4 bytes)]"));
		// Pressing button 4 in between is expected to let the second press of button 1 act again,
		// turning 10 back off.
		press(1, 1);
		press(4, 1);
		press(1, 1);
		assertEquals("false", controller.value("10"));
		assertEquals(1, calls("/api/callAction?deviceID=10&name=turnOff"));
	}

	@Test
	public void controllerErrorDoesNotThrow()
	{
		// Neither press may throw, and device 16 keeps its default "false".
		press(8, 1);
		press(9, 1);
		assertTrue(controller.requests.contains("GET /api/devices?ID=16 401"));
		assertEquals("false", controller.value("16"));
	}
}
