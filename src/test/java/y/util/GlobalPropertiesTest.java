/*
 * Exercises the shared GlobalProperties instance. It covers typed setters and getters with their
 * change events, per-object stores that write and read object state through properties, and saving
 * and loading a profile file located either directly or through the user home. It also checks
 * loading from a URL. Every test uses the singleton from getInstance, so each finally block clears
 * it and undoes any listener, path or system property it changed, leaving later tests an empty
 * instance.
 */
package y.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GlobalPropertiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An object whose "size" is kept under its name. */
	static class Holder {
		String name;
		int size;

		Holder(String name, int size) {
			this.name = name;
			this.size = size;
		}
	}

	/**
	 * Writes a Holder's size under "<name>.size" as the converter's string for int and parses it
	 * back on restore, so Holder("a", 3) stores "a.size" = "3".
	 */
	static final ObjectStore STORE = new ObjectStore() {
		public void store(Object holder, GlobalProperties props, ObjectStringConverter conv) {
			Holder h = (Holder) holder;
			props.setProperty(h.name + ".size", conv.convertToString(new Integer(h.size), int.class));
		}

		public void restore(Object holder, GlobalProperties props, ObjectStringConverter conv) {
			Holder h = (Holder) holder;
			h.size = ((Integer) conv.convertToObject(props.getProperty(h.name + ".size"), int.class)).intValue();
		}
	};

	@Test
	public void typedPropertiesAndEvents() {
		GlobalProperties gp = GlobalProperties.getInstance();
		// Collects one "name:old->new" string per event, in the order the events fire.
		final List events = new ArrayList();
		PropertyChangeListener l = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				events.add(e.getPropertyName() + ":" + e.getOldValue() + "->" + e.getNewValue());
			}
		};
		gp.addPropertyChangeListener(l);
		try {
			gp.setProperty("size", 4);
			gp.setProperty("on", true);
			gp.setProperty("ratio", 0.5);
			gp.setProperty("f", 1.5f);
			gp.setProperty("b", (byte) 7);
			gp.put("n", new Double(9)); // converted to its string form
			assertEquals(new Integer(4), gp.getProperty("size", int.class));
			assertEquals(Boolean.TRUE, gp.getProperty("on", Boolean.class));
			assertEquals(new Double(0.5), gp.getProperty("ratio", double.class));
			assertEquals(new Float(1.5f), gp.getProperty("f", float.class));
			assertEquals(new Byte((byte) 7), gp.getProperty("b", byte.class));
			assertEquals(new Double(9), gp.getProperty("n", Double.class));
			// An absent key read with a type gives null rather than a default such as 0.
			assertNull(gp.getProperty("missing", int.class));
			gp.setProperty("size", 5);
			// Putting null removes the key, which fires the final size:5->null event.
			gp.put("size", null);
			assertNull(gp.getProperty("size"));
			// The first set of each key reports null as its old value, and the Double put under
			// "n" shows up as "9.0", its string form.
			assertEquals("[size:null->4, on:null->true, ratio:null->0.5, f:null->1.5, b:null->7, n:null->9.0,"
					+ " size:4->5, size:5->null]", events.toString());
		} finally {
			gp.removePropertyChangeListener(l);
			gp.clear();
		}
	}

	@Test
	public void objectStoresAndProfile() throws Exception {
		GlobalProperties gp = GlobalProperties.getInstance();
		Holder a = new Holder("a", 3);
		Holder b = new Holder("b", 8);
		gp.addObjectStore(a, STORE);
		gp.addObjectStore(b, STORE);
		// Saved so the finally block can undo the user.home change made below.
		String home = System.getProperty("user.home");
		try {
			gp.store(a);
			assertEquals("3", gp.getProperty("a.size"));
			// store(a) writes only a's keys, so b's key is still absent.
			assertNull(gp.getProperty("b.size"));
			a.size = 0;
			gp.restore(a);
			assertEquals(3, a.size);
			gp.store(new Holder("c", 1)); // no store registered: nothing happens
			assertNull(gp.getProperty("c.size"));
			// storeAll writes every registered object and restoreAll reads each back, returning a
			// to 3 and b to 8 after both were zeroed.
			gp.storeAll();
			a.size = 0;
			b.size = 0;
			gp.restoreAll();
			assertEquals(3, a.size);
			assertEquals(8, b.size);

			// the profile lives in <user home>/app; store() writes to the profile file path until it exists
			// a home folder whose name holds a space
			File userHome = tmp.newFolder("user home");
			System.setProperty("user.home", userHome.getPath());
			gp.setUserHomeProfilePath("app");
			// Puts the profile at app/<environment name> under the new home, the place the
			// user-home lookup is expected to find it once the explicit path is cleared.
			File profile = new File(userHome, "app/" + gp.getEnvironmentName());
			gp.setProfileFilePath(profile);
			gp.store();
			assertTrue(profile.isFile());
			// Clearing before load shows that "a.size" came back from the file rather than from
			// memory.
			gp.clear();
			gp.load();
			assertEquals("3", gp.getProperty("a.size"));
			gp.setProfileFilePath(null); // from now on the profile is found through the user home
			// The int is stored as "4"; after the store, clear and load, restoreAll gives a 4
			// while b keeps 8 from the file.
			gp.setProperty("a.size", 4);
			gp.store();
			gp.clear();
			gp.load();
			gp.restoreAll();
			assertEquals(4, a.size);
			assertEquals(8, b.size);
		} finally {
			System.setProperty("user.home", home);
			gp.setUserHomeProfilePath(null);
			gp.setProfileFilePath(null);
			gp.clear();
		}
	}

	@Test
	public void loadClosesTheStream() throws Exception {
		// An array so the anonymous stream class can set the flag.
		final boolean[] closed = {false};
		// The handler serves "k=v" from memory under a "mem:" URL with no registered protocol, and
		// the stream's close sets the flag.
		URL url = new URL(null, "mem:profile", new URLStreamHandler() {
			protected URLConnection openConnection(URL u) {
				return new URLConnection(u) {
					public void connect() {
					}

					public InputStream getInputStream() {
						return new ByteArrayInputStream("k=v".getBytes()) {
							public void close() {
								closed[0] = true;
							}
						};
					}
				};
			}
		});
		GlobalProperties gp = GlobalProperties.getInstance();
		try {
			gp.load(url);
			assertEquals("v", gp.getProperty("k"));
			// load(url) must close the stream it opened.
			assertTrue(closed[0]);
		} finally {
			gp.clear();
		}
	}
}
