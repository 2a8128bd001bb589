import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;

/*Class corresponding to instructions for a button's action
 * Contains fields with button ID, information to device to which an action is to be taken
 * (Specific device or group or scene)
 * Type of action to be taken
 */
public class ButtonAction {
	int buttonID;
	String toDevice;
	String url;
	String username;
	String password;
	String type;
	int packetCount;

	public ButtonAction(int id,String toID, String u,String t)
	{
		buttonID = id;
		toDevice = toID;
		url = "http://"+u;
		username = "YOUR_USERNAME";
		password = "YOUR_PASSWORD";
		type = t;
		packetCount=0;
	}
	public ButtonAction(int id,String toID, String u,String usrnme, String pswrd,String t)
	{
		buttonID = id;
		toDevice = toID;
		url = "http://"+u;
		username = usrnme;
		password = pswrd;
		type = t;
		packetCount=0;
	}

	public int getButtonID()
	{
		return buttonID;
	}

	public boolean compareButtonID(String other)
	{
		if(other == null || other.length() < 247)
		{
			return false;
		}
		int ID;
		try
		{
			ID = Integer.parseInt(other.substring(245, 247), 16);
		}
		catch (NumberFormatException ex)
		{
			return false;
		}
		if(ID == buttonID)
		{
			System.out.println(packetCount);
			packetCount++;
			return true;
		}
		return false;
	}

	// reads the whole answer as one string, closing the reader also when a read fails
	String readResponse(URLConnection urlConnection) throws IOException
	{
		BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
		String line;
		String result = "";
		try
		{
			while ((line = br.readLine()) != null) 
			{
				result += line;
			}
		}
		finally
		{
			br.close();
		}
		return result;
	}
	public String doWithAuth(String Url)
	{
		try
		{
			URL u = new URL(Url);
			URLConnection urlConnection = u.openConnection();
			String userpass = username + ":" + password;
			String basicAuth = "Basic " + new String(Base64.getEncoder().encode(userpass.getBytes()));
			urlConnection.setRequestProperty ("Authorization", basicAuth);
			return readResponse(urlConnection);

		}
		catch (IOException ex)
		{
			return "";
		}
	}
	public String doNoAuth(String Url)
	{
		try
		{
			URL u = new URL(Url);
			URLConnection urlConnection = u.openConnection();
			return readResponse(urlConnection);

		}
		catch (IOException ex)
		{
			return "";
		}
	}
	public int getPacketCount()
	{
		return packetCount;
	}
	public void resetPacketCount()
	{
		packetCount = 0;
	}
	// Supported types are toggle, on, off, dim and scene; any other type is appended to the base URL and requested directly
	public String Action()
	{
		if ((type.contentEquals("toggle")))
		{
			String u = url +"/api/devices?ID=" + toDevice;
			String rawJSON = doWithAuth(u);
			System.out.println(rawJSON);
            int valueStart = rawJSON.indexOf("value");
            valueStart = valueStart+8;
            String state = rawJSON.substring(Math.min(valueStart, rawJSON.length()), Math.min(valueStart+5, rawJSON.length()));
            System.out.println(state);
            if(state.equalsIgnoreCase("false")) //  state is off
            {
            	u = url +"/api/callAction?deviceID=" + toDevice +"&name=turnOn";
            	doWithAuth(u); //turn on if action received is toggle
            	return "turnOn";
            }
            else   //  state is on
            {
            	u = url +"/api/callAction?deviceID=" + toDevice +"&name=turnOff";
            	 doWithAuth(u); // turn off if action received is toggle
            	return "turnOff";
            }
			
		}
		else if(type.contentEquals("on"))
		{
			String u = url +"/api/callAction?deviceID=" + toDevice +"&name=turnOn";
		    doWithAuth(u);
			return "turnOn";
		}
		else if(type.contentEquals("off"))
		{
			String u = url +"/api/callAction?deviceID=" + toDevice +"&name=turnOff";
			doWithAuth(u);
			return "turnOff";
		}
		else if(type.contentEquals("dim"))
		{
			String u = url +"/api/devices?ID=" + toDevice;
			String rawJSON = doWithAuth(u);
			System.out.println(rawJSON);
            int valueStart = rawJSON.indexOf("value");
            valueStart = valueStart+8;
            String state = rawJSON.substring(Math.min(valueStart, rawJSON.length()), Math.min(valueStart+5, rawJSON.length()));
            System.out.println(state);
            if(state.startsWith("0\"")) //  state is off
            {
            	u = url +"/api/callAction?deviceID=" + toDevice +"&name=turnOn";
            	doWithAuth(u); //turn on if action received is dim
            	return "turnOn";
            }
            else   //  state is on
            {
            	u = url +"/api/callAction?deviceID=" + toDevice +"&name=turnOff";
            	 doWithAuth(u); // turn off if action received is dim
            	return "turnOff";
            }
			
		}
		else if(type.contentEquals("scene"))
		{
			String u = url +"/api/sceneControl?id=" + toDevice +"&action=start";
			doWithAuth(u);
			return "sceneStart";
		}
		else
		{
			String u = url + type;
			System.out.println(u);
			doWithAuth(u);
			return u;
		}
	}

}
