import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Scanner;

/*Class to create structure of mapping of a source device ID to the
 * list of ButtonAction associated with the buttons corresponding
 * to that source device
 * Contains fields for deviceID, its source IP addresses and port number
 * An object of this class refers to a specific (source) device and 
 * an ArrayList of Button Actions associated with this particular device
 */
public class MappingTable 
{
	String ipAdress;
	int port;
	int deviceID;
	ArrayList<ButtonAction> Buttons = new ArrayList<ButtonAction>();
	
	public MappingTable(int dev, String ip, int p,String path) throws FileNotFoundException
	{
		ipAdress = ip;
		port = p;
		deviceID = dev;
		//reads an input file which contains button actions from multiple devices
		//this constructor adds specific ButtonActions to the Buttons ArrayList
		File file = new File(path);
		Scanner getButtons = new Scanner(new FileReader(file));
		while(getButtons.hasNext())
		{
			int ky = getButtons.nextInt();
			if(ky == dev)
			{
      			int buttonID = getButtons.nextInt();
      			String toDevice = getButtons.next();
      			String url = getButtons.next();
      			String username = getButtons.next();
      			String password = getButtons.next();
      			String type = getButtons .next();
      			ButtonAction b = new ButtonAction(buttonID, toDevice, url, username, password, type);
      			Buttons.add(b);
			}
			else
			{
				getButtons.nextLine();
			}
		}
		getButtons.close();
	}
	
	public String getFilter()
	{
		return "src " + ipAdress + " && port " + port;
	}
	
	public boolean isFromDeviceID(String packet)
	{
		int start = 212;
		int end = 214;
		if(packet == null || packet.length() < end)
		{
			return false;
		}
		try
		{
			if(Integer.parseInt(packet.substring(start,end), 16) == deviceID)
			{
				return true;
			}
		}
		catch (NumberFormatException ex)
		{
			return false;
		}
		return false;
	}
	
	// Compare received packet with this device's button actions and execute them
	public boolean sendRequest(String packet)
	{
		for(int i = 0; i < Buttons.size(); i++)
		{
			if(Buttons.get(i).compareButtonID(packet))
				{
					if(Buttons.get(i).getPacketCount() == 1)
					{
						Buttons.get(i).Action();
						for(int j = 0; j < Buttons.size(); j++)
						{
							if(i!=j)
								Buttons.get(j).resetPacketCount();
						}
						return true;
					}
					if(Buttons.get(i).getPacketCount() == 3)
					{
						Buttons.get(i).resetPacketCount();
					}
				}
			
			
		}
		return false;
	}
}
