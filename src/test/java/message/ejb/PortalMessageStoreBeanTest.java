/*
 * Exercises PortalMessageStoreBean directly, with no container: the text form of MessageBoxKey,
 * and how mappings and boxes are declared, read, copied, cleared and removed.
 */
package message.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import message.MessageBoxKey;

import org.junit.Test;

public class PortalMessageStoreBeanTest {

	/**
	 * parse splits at the last ':', so everything before it, dots, '!' and '|' included, becomes
	 * the portlet id.
	 */
	private MessageBoxKey out = MessageBoxKey.parse("Portlet1a.Portlet1!-3|0:a_val");
	private MessageBoxKey in = new MessageBoxKey("Portlet2x", "c_val");

	@Test
	public void keysReadBackFromTheirTextForm() {
		assertEquals(new MessageBoxKey("Portlet1a.Portlet1!-3|0", "a_val"), out);
		assertEquals("Portlet1a.Portlet1!-3|0:a_val", out.toString());
		// A text with no ':' parses to a public key whose portlet id is null.
		assertEquals(new MessageBoxKey(null, "b_val"), MessageBoxKey.parse("b_val"));
	}

	@Test
	public void mappingsAreDeclaredClearedAndForgotten() {
		PortalMessageStoreBean bean = new PortalMessageStoreBean();
		bean.saveOutputMapping(out, MessageBoxKey.parse("b_val"));
		bean.saveOutputMapping(out, in);
		bean.saveInputMapping(in, MessageBoxKey.parse("d_val"));
		bean.sendMessage(Collections.singleton(MessageBoxKey.parse("e_val")), "m");

		Set publicKeys = new HashSet();
		publicKeys.add(MessageBoxKey.parse("b_val"));
		publicKeys.add(MessageBoxKey.parse("d_val"));
		publicKeys.add(MessageBoxKey.parse("e_val"));
		// Public keys come from a box (e_val), an input source (d_val) and an output target
		// (b_val), while the portlet keys out and in are filtered away by keysOf with a null
		// portlet id.
		assertEquals(publicKeys, bean.getPublicBoxKeys());
		assertEquals(2, bean.findOutputTargets(out).size());

		// Clearing the returned set and map must not touch the bean, since both come back as
		// copies.
		bean.findOutputTargets(out).clear();
		bean.getBoxes().clear();
		assertEquals(2, bean.findOutputTargets(out).size());
		assertEquals("m", bean.getMessage(MessageBoxKey.parse("e_val")));

		// After clearAllOutputMappings the key has no targets yet is still listed by
		// getOutputKeys; only deleteOutput drops it.
		bean.clearAllOutputMappings(out);
		assertTrue(bean.findOutputTargets(out).isEmpty());
		assertEquals(Collections.singleton(out), bean.getOutputKeys("Portlet1a.Portlet1!-3|0"));
		bean.deleteOutput(out);
		assertTrue(bean.getAllOutputKeys().isEmpty());

		assertEquals(Collections.singleton(in), bean.getInputKeys("Portlet2x"));
		bean.deleteInput(in);
		assertNull(bean.getInputSource(in));
		assertTrue(bean.getAllInputKeys().isEmpty());
	}
}
