/*
 * Prints a key derived from the hardware address of the first listed network interface: its bytes
 * become an uppercase hex string, which Encryptor turns into a code.
 */
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/*Test class that prints the MAC address based key
 * */
public class KeyTest {

	public static String getKey()
	{
		try {
			Enumeration<NetworkInterface> nwi = NetworkInterface.getNetworkInterfaces();
			String mc = "";
			if (nwi.hasMoreElements()) {
				byte[] mac = nwi.nextElement().getHardwareAddress();
				for(int i = 0; i < mac.length; i++)
				{
					// Bytes are not zero-padded, so 0x0A adds "A"; this is the same format
					// verifyKey in MainGateway builds before comparing codes.
					mc=mc+Integer.toHexString(Byte.toUnsignedInt(mac[i])).toUpperCase();
				}
				Encryptor e = new Encryptor(mc);
				return e.getCode();
			}
			else
				return "0";

		} catch (SocketException e) {
			e.printStackTrace();
			System.out.println("socket");
			return "none";
		}

	}

	public static void main(String[] args) throws IOException
	{
		System.out.println(getKey());
	}
}
