package message;

import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Configuration of the message library, read from <code>message.properties</code> in the web
 * app's classes.
 */
public class MessageConfig {

	private static final Log log = LogFactory.getLog(MessageConfig.class);

	private static Properties properties = null;

	/**
	 * @return the configured value, or null when the entry is absent
	 */
	public static synchronized String getConfigProperty(String name) {
		// Loaded on the first call only; if the file is missing or unreadable the error is logged,
		// the empty Properties kept, and every lookup then gives null.
		if (properties == null) {
			properties = new Properties();
			try {
				InputStream in = MessageConfig.class.getResourceAsStream("/message.properties");
				properties.load(in);
				in.close();
			} catch (Exception e) {
				log.error("Unable to read message.properties: " + e.getMessage(), e);
			}
		}
		return properties.getProperty(name);
	}
}
