/*
 * Checks three parts of the gateway. The key from KeyTest must be stable upper-case hex.
 * MainGateway, run as a separate JVM with a key file that does not match, must exit with status 1
 * before it offers a choice. MakeFilter must join several mapping tables into one filter that pcap
 * accepts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pcap4j.core.BpfProgram;
import org.pcap4j.core.Pcaps;
import org.pcap4j.packet.namednumber.DataLinkType;

public class GatewayTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void keyIsStableUpperCaseHex()
	{
		String key = KeyTest.getKey();
		// 64 hex digits are 32 bytes, the size of a SHA-256 digest.
		assertTrue(key, key.matches("[0-9A-F]{64}"));
		assertEquals(key, KeyTest.getKey());
	}

	@Test
	public void wrongKeyEndsBeforeCapture() throws Exception
	{
		File dir = tmp.getRoot();
		Files.write(new File(dir, "keys.txt").toPath(), "NOT-A-VALID-KEY\n".getBytes());
		Files.write(new File(dir, "devices.txt").toPath(), "7 127.0.0.1 5000\n".getBytes());
		Files.write(new File(dir, "buttons.txt").toPath(), "7 1 10 127.0.0.1:1 u p on\n".getBytes());
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Running the same JVM with the test classpath, inside the temporary folder, makes the
		// relative file names resolve to the files written above.
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "MainGateway")
				.directory(dir).redirectErrorStream(true).start();
		OutputStream in = p.getOutputStream();
		// Writing "q" and closing stdin means any prompt gets input or end of stream instead of
		// waiting forever.
		in.write("q\n".getBytes());
		in.close();
		// The "\A" delimiter reads all output as one token, and stderr is merged into it. If the
		// child prints nothing, next() throws.
		String out = new Scanner(p.getInputStream()).useDelimiter("\\A").next();
		assertEquals(out, 1, p.waitFor());
		assertFalse(out, out.contains("You chose"));
	}

	@Test
	public void filterJoinsDevicesAndCompiles() throws Exception
	{
		File buttons = tmp.newFile("buttons.txt");
		ArrayList<MappingTable> m = new ArrayList<MappingTable>();
		m.add(new MappingTable(1, "127.0.0.1", 5000, buttons.getPath()));
		m.add(new MappingTable(2, "127.0.0.2", 5001, buttons.getPath()));
		String filter = MainGateway.MakeFilter(m);
		assertEquals("udp && ((src 127.0.0.1 && port 5000) || (src 127.0.0.2 && port 5001))", filter);
		// Compiling for Ethernet with a snap length of 65536 fails if the filter syntax is
		// invalid. free() releases the native program.
		Pcaps.compileFilter(65536, DataLinkType.EN10MB, filter, BpfProgram.BpfCompileMode.OPTIMIZE, (Inet4Address) InetAddress.getByName("255.255.255.0")).free();
	}
}
