/*STAND-IN for the home-automation controller, a host program that can't be had here.
 * It answers only the HTTP calls ButtonAction makes, on 127.0.0.1, with Basic authentication:
 * GET /api/devices?ID=n, /api/callAction?deviceID=n&name=turnOn|turnOff,
 * /api/sceneControl?id=n&action=start and any other path (200).
 * It keeps each device's value ("false" unless given) and prints each request with its status.
 * Run: java stubs/ControllerStub.java PORT USERNAME PASSWORD [DEVICE=VALUE ...]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControllerStub implements HttpHandler
{
	HttpServer server;
	String auth;
	Map<String, String> values = new HashMap<String, String>();
	List<String> requests = new ArrayList<String>();

	public ControllerStub(int port, String username, String password, String[] startValues) throws IOException
	{
		auth = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
		for(int i = 0; i < startValues.length; i++)
		{
			String[] kv = startValues[i].split("=", 2);
			values.put(kv[0], kv[1]);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public String value(String device)
	{
		String v = values.get(device);
		return v == null ? "false" : v;
	}

	public synchronized void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if(raw != null)
		{
			String[] pairs = raw.split("&");
			for(int i = 0; i < pairs.length; i++)
			{
				String[] kv = pairs[i].split("=", 2);
				query.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
		}
		int status = 200;
		String body = "{}";
		if(!auth.equals(ex.getRequestHeaders().getFirst("Authorization")))
		{
			status = 401;
			body = "{\"error\":\"unauthorized\"}";
		}
		else if(path.equals("/api/devices"))
		{
			String id = query.get("ID");
			body = "{\"id\":\"" + id + "\",\"value\":\"" + value(id) + "\",\"name\":\"device " + id + "\"}";
		}
		else if(path.equals("/api/callAction"))
		{
			String id = query.get("deviceID");
			boolean on = "turnOn".equals(query.get("name"));
			if(value(id).matches("\\d+"))
			{
				values.put(id, on ? "99" : "0");
			}
			else
			{
				values.put(id, on ? "true" : "false");
			}
		}
		String line = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + status;
		System.out.println(line);
		requests.add(line);
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	public static void main(String[] args) throws IOException
	{
		String[] startValues = new String[args.length - 3];
		System.arraycopy(args, 3, startValues, 0, startValues.length);
		ControllerStub c = new ControllerStub(Integer.parseInt(args[0]), args[1], args[2], startValues);
		System.out.println("Controller stand-in on 127.0.0.1:" + c.server.getAddress().getPort());
	}
}
