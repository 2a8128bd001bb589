import com.sun.jna.Platform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Scanner;

import org.pcap4j.core.BpfProgram;
import org.pcap4j.core.NotOpenException;
import org.pcap4j.core.PacketListener;
import org.pcap4j.core.PcapHandle;
import org.pcap4j.core.PcapNativeException;
import org.pcap4j.core.PcapNetworkInterface;
import org.pcap4j.core.PcapStat;
import org.pcap4j.packet.Packet;
import org.pcap4j.util.NifSelector;

public class MainGateway 
{
	static int count = 0;

	static PcapNetworkInterface getNetworkDevice() {
		PcapNetworkInterface device = null;

		try {
			device = new NifSelector().selectNetworkInterface();
		} catch (IOException e) {
			e.printStackTrace();
		} 

		return device;
	}

	public static String MakeFilter(ArrayList<MappingTable> table) // produces a filter which accepts all sources(given to it by mapping table)
	// and their ports
	{
		String s = "udp && (";
		int i;
		for(i = 0; i < table.size() -1; i++ )
		{
			s += "(" + table.get(i).getFilter() + ")";
			s+= " || ";
		}
		s += "(" + table.get(i).getFilter() + "))";
		System.out.println(s);
		return s;
	}
	public static boolean verifyKey(String key)
	{
		try 
		{
			boolean b = false;
			Enumeration<NetworkInterface> nwi = NetworkInterface.getNetworkInterfaces();
			System.out.println(nwi.toString());
			byte[] mac = new byte[6];
			String mc;
			while(nwi.hasMoreElements())
			{
				mc = "";
				mac = nwi.nextElement().getHardwareAddress();
				if(mac!=null)
				{
					System.out.println(mac);
					for(int i = 0; i < 6; i++)
					{
						mc=mc+Integer.toHexString(Byte.toUnsignedInt(mac[i])).toUpperCase();
					}
					Encryptor e = new Encryptor(mc);
					if(e.getCode().contentEquals(key))
					{
						b=true;
						break;
					}
				}
			}
			return b;

		} catch (SocketException e) {
			e.printStackTrace();
			System.out.println("socket");
			return false;
		}

	}
	public static void main(String[] args) throws PcapNativeException, NotOpenException, FileNotFoundException, UnknownHostException, SocketException
	{
		/*MAIN GATEWAY CLASS
		 * Checks the key file against this machine's MAC addresses, then takes input from two files,
		 * one corresponding to the devices to be turned on/off
		 * and another containing the button ID, their respective to devices, url and action
		 * to be used
		 * Uses a NifSelector to choose the network interface to capture on,
		 * creates class objects to create a mapping table which has a list of button actions
		 * for each source device
		 * Uses a packet listener to detect packets from this list of acceptable sources
		 */
		
		String buttons = "buttons.txt";   //File with button ID mapping to actions 
		String devices = "devices.txt"; //File with source ID, IP address and port number
		String key = "keys.txt";
		
		
		File k = new File(key);
		Scanner sk = new Scanner(new FileReader(k));
		
		String ky = sk.nextLine();
		
		if(!verifyKey(ky)) // if key does not match, no packet will be detected 
		{
			System.exit(1); 
		}
		
		
		sk.close();

		ArrayList<MappingTable> m = new ArrayList<MappingTable>();

		File dev = new File(devices);
		Scanner s = new Scanner(new FileReader(dev));
		while(s.hasNext())
		{
			int d = s.nextInt();
			String ip = s.next();
			int p = s.nextInt();
			MappingTable temp = new MappingTable(d,ip,p,buttons);// Each device's mapping table object returns a filter and has 
			// a list of button actions associated with this device ID
			m.add(temp);
		}

		s.close();

		final PcapNetworkInterface device = getNetworkDevice();

		System.out.println("You chose: " + device);

		if (device == null) 
		{
			System.out.println("No device chosen.");
			System.exit(1);
		}

		final int snapshotLength = 65536; // in bytes
		final int readTimeout = 50; // in milliseconds

		PcapHandle handle;
		handle = device.openLive(snapshotLength, PcapNetworkInterface.PromiscuousMode.PROMISCUOUS, readTimeout);

		String filter = MakeFilter(m);// produces a filter which accepts all devices by creating filters from every map 
		//corresponding to every device
		handle.setFilter(filter, BpfProgram.BpfCompileMode.OPTIMIZE);

		PacketListener listener = new PacketListener() 
		{

			@Override
			public void gotPacket(Packet packet) 
			{

				String s = packet.toString();
				for(int i = 0; i < m.size(); i++)
				{
					if(m.get(i).isFromDeviceID(s)) //obtains the mapping table which contains the correct actions to be performed for this device
					{
						m.get(i).sendRequest(s);
						break;
					}
				}

			}
		};

		try {
			int maxPackets = -1;
			handle.loop(maxPackets, listener);
		} catch (InterruptedException e) 
		{
			e.printStackTrace();
		}

		// Print out handle statistics. 
		PcapStat stats;
		stats = handle.getStats();

		System.out.println("Packets received: " + stats.getNumPacketsReceived());
		System.out.println("Packets dropped: " + stats.getNumPacketsDropped());
		System.out.println("Packets dropped by interface: " + stats.getNumPacketsDroppedByIf());

		// Supported by WinPcap only
		if (Platform.isWindows()) 
		{
			System.out.println("Packets captured: " + stats.getNumPacketsCaptured());
		}

		handle.close();
	}

}
