import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*Turns a MAC address (upper-case hex) into its key: a SHA-256 digest as upper-case hex
 * */
public class Encryptor
{
	String code;

	public Encryptor(String mac)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(mac.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < digest.length; i++)
			{
				sb.append(String.format("%02X", digest[i]));
			}
			code = sb.toString();
		}
		catch (NoSuchAlgorithmException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	public String getCode()
	{
		return code;
	}
}
