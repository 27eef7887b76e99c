package y.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

/**
 * Properties class that offers global access to properties.
 *
 * For each object a persistence strategy may be registered with {@link y.util.GlobalProperties#addObjectStore(Object, y.util.ObjectStore)}.
 */
public class GlobalProperties extends Properties {

	private PropertyChangeSupport propertyChangeSupport;

	/**
	 * Pre-instantiated, global instance of singleton class. the constructor is private, that's why we used a static field here.
	 */
	private static GlobalProperties instance = new GlobalProperties();

	/**
	 * Mapping of objects to their store implementation
	 */
	private Map objectStores;

	private String environmentName = "profile"; //$NON-NLS-1$
	private String userHomeProfilePath;
	private String classPathProfilePath;
	private File profileFilePath;

	private ObjectStringConversion conversion;

	/**
	 * Instantiates a <code>GlobalProperties</code> instance.
	 * Use of a static convenience method.
	 * @see y.util.GlobalProperties#getInstance()
	 * @see y.util.GlobalProperties#installInstance(y.util.GlobalProperties)
	 */
	private GlobalProperties() {
		// our own, global, conversion
		getConversion();

		propertyChangeSupport = new PropertyChangeSupport(this);
		objectStores = new WeakHashMap();
	}

	/**
	 * Installs a global properties instance.
	 * Replaces the global instance. Useful for extending applications.
	 * @param instance the new global instance
	 * <b>Note:</b> No test is performed whether the new instance provides some properties loaded by default!
	 */
	protected static void installInstance(GlobalProperties instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot install null instance."); //$NON-NLS-1$
		}
		GlobalProperties.instance = instance;
	}

	/**
	 * Adds an <code>ObjectStore</code> to handle persistence of <code>propertiesHolder</code>.
	 * Indicates that the <code>propertiesHolder</code> is a representative of a specific set of properties.
	 * A trivial <code>ObjectStore</code> may just do nothing.
	 * @param propertiesHolder
	 * @param store
	 */
	public void addObjectStore(Object propertiesHolder, ObjectStore store) {
		objectStores.put(propertiesHolder, store);
	}

	/**
	 * Sends all the properties relevant for the specified <code>propertiesHolder</code> to the global properties map.
	 * Uses the <code>store</code> method of the <code>ObjectStore</code>
	 * associated with <code>propertiesHolder</code>.
	 * @param propertiesHolder
	 */
	public void store(Object propertiesHolder) {
		ObjectStore store = (ObjectStore) objectStores.get(propertiesHolder);
		if (store != null) {
			store.store(propertiesHolder, this, conversion);
		}
	}

	/**
	 * Copies all properties relevant for the specified <code>propertiesHolder</code> from the global properties map.
	 * Uses the <code>restore</code> method of the <code>ObjectStore</code>
	 * associated with <code>propertiesHolder</code>.
	 * @param propertiesHolder
	 */
	public void restore(Object propertiesHolder) {
		ObjectStore store = (ObjectStore) objectStores.get(propertiesHolder);
		if (store != null) {
			store.restore(propertiesHolder, this, conversion);
		}
	}


	/**
	 * Performs {@link y.util.GlobalProperties#store(Object)} for any persistent object.
	 */
	public void storeAll() {
		for(Iterator iter = objectStores.entrySet().iterator(); iter.hasNext();){
			Map.Entry entry = (Map.Entry) iter.next();
			((ObjectStore)entry.getValue()).store(entry.getKey(),this,conversion);
		}
	}

	/**
	 * Performs {@link y.util.GlobalProperties#restore(Object)} for any persistent object.
	 */
	public void restoreAll() {
		for(Iterator iter = objectStores.entrySet().iterator(); iter.hasNext();){
			Map.Entry entry = (Map.Entry) iter.next();
			((ObjectStore)entry.getValue()).restore(entry.getKey(),this,conversion);
		}
	}

	public void load() throws IOException {
		load(getProfileResource());
	}                

	/**
	 * @return Returns the classPathProfilePath.
	 */
	public String getClassPathProfilePath() {
		return classPathProfilePath;
	}

	/**
	 * @param classPathProfileURL The classPathProfilePath to set.
	 */
	public void setClassPathProfilePath(String classPathProfileURL) {
		this.classPathProfilePath = classPathProfileURL;
	}

	/**
	 * @return Returns the userHomeProfilePath.
	 */
	public String getUserHomeProfilePath() {
		return userHomeProfilePath;
	}

	/**
	 * @param userHomeProfilePath The userHomeProfilePath to set.
	 */
	public void setUserHomeProfilePath(String userHomeProfilePath) {
		this.userHomeProfilePath = userHomeProfilePath;
	}

	/**
	 * @return Returns the environmentName.
	 */
	public String getEnvironmentName() {
		return environmentName;
	}

	/**
	 * @param environmentName The environmentName to set.
	 */
	public void setEnvironmentName(String environmentName) {
		this.environmentName = environmentName;
	}

	/**
	 * @return Returns the profileFilePath.
	 */
	public File getProfileFilePath() {
		return profileFilePath;
	}

	/**
	 * @param profileFilePath The profileFilePath to set.
	 */
	public void setProfileFilePath(File profileFilePath) {
		this.profileFilePath = profileFilePath;
	}

	protected URL getProfileResource() {
		return ResourceResolver.getResource(environmentName, userHomeProfilePath, classPathProfilePath);
	}


	public void store() throws IOException {
		URL profileResource = getProfileResource();
		File file;
		if (profileResource != null) {
			file = new File(URI.create(profileResource.toString()));
		} else {
			file = getProfileFilePath();
		}
		store(file);
	}

	/**
	 * Loads the properties from the given URL, if it is not <code>null</code>.
	 */
	public void load(URL url) throws IOException {
		InputStream stream = null; 
		if(url != null){
			stream = url.openStream();
			if(stream != null){
				try {
					super.load(stream);
				} finally {
					stream.close();
				}
			}
		}
	}

	/**
	 * Writes the properties to the given file, creating missing parent directories.
	 */
	public void store(File file) throws IOException {
		if (file == null || file.exists() && !file.canWrite()) {
			if (file != null) {
				throw new IOException("File not writable! " //$NON-NLS-1$
						+ file.toString());
			}
			return;
		}
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			if (!file.getParentFile().mkdirs()) {
				throw new IOException("Could not create parent directory. " //$NON-NLS-1$
						+ file.getParentFile());
			}
		}
		FileOutputStream stream = new FileOutputStream(file);
		try {
			super.store(stream, "yFiles GlobalProperties"); //$NON-NLS-1$
		} finally {
			stream.close();
		}
	}

	//=====================================================================//
	//PropertyChange toolbox
	//=====================================================================//
	/**
	 * Adds a global <code>PropertyChangeListener</code> to the global Properties.
	 * <code>PropertyChangeEvents</code> are fired after a <code>put</code> command.
	 * @param propertyChangeListener
	 */
	public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
	}

	/**
	 * Removes the global <code>PropertyChangeListener</code> from the global Properties.
	 * @param propertyChangeListener
	 */
	public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		propertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
	}

	/**
	 * Adds a keyed property change listener to this instance.
	 * @param propertyName
	 * @param propertyChangeListener
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener propertyChangeListener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, propertyChangeListener);
	}

	/**
	 * Removes a keyed property change listener from this instance.
	 * @param propertyName
	 * @param propertyChangeListener
	 */
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener propertyChangeListener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, propertyChangeListener);
	}


	/**
	 * <code>GlobalProperties</code> should be a singleton
	 * @return instance of singleton <code>GlobalProperties</code>
	 */
	public static GlobalProperties getInstance() {
		return instance;
	}

	//=====================================================================//
	//Java Properties overriding section
	//=====================================================================//
	/**
	 * Puts a property to the global properties.
	 * If <code>value</code> is a <code>String</code> or <code>null</code> then the basic method is called.
	 * Otherwise it is tried to convert the object to a <code>String</code> according to <code>ObjectStringConversion</code>.
	 * After a put a {@link java.beans.PropertyChangeEvent} is sent.
	 * @param key
	 * @param value if <code>value</code> is <code>null</code>, then <code>key</code> is removed from <code>GlobalProperties</code>.
	 * @return the former value
	 * @see y.util.ObjectStringConverter
	 * @see y.util.ObjectStringConversion
	 */
	public Object put(Object key, Object value) {
		if (value == null || value instanceof String) {
			String oldValue = getProperty((String) key);
			Object result = null;
			if (value == null) {
				result = super.remove(key);
			} else {
				result = super.put(key, value);
			}
			propertyChangeSupport.firePropertyChange((String) key, oldValue, value);
			return result;
		}
		// conversion otherwise

		String val = getConversion().convertToString(value, value.getClass());
		return setProperty((String) key, val);
	}

	public ObjectStringConverter getConversion() {
		if (conversion == null) {
			conversion = ObjectStringConversion.getInstance();
		}
		return conversion;
	}

	/**
	 * Looks up the property with the specified key in this global property list. If the key is not found in this property list, the default property list, and its defaults, recursively, are then checked. The method returns <code>null</code> if the property is not found.
	 * Convenience method that automatically and transparently converts to a specific object type.
	 * @param key
	 * @param objectType
	 * @return an object if <code>key</code> exists, otherwise <code>null</code>
	 */
	public Object getProperty(String key, Class objectType) {
		Object result = null;
		String value = getProperty(key);
		if (value != null) {
			result = getConversion().convertToObject(value, objectType);
		}
		return result;
	}

	public void setProperty(String key,boolean value){
		setProperty(key, getConversion().convertToString(value?Boolean.TRUE:Boolean.FALSE, boolean.class));
	}

	public void setProperty(String key, float value) {
		setProperty(key, getConversion().convertToString(new Float(value),float.class));
	}
	public void setProperty(String key, double value) {
		setProperty(key, getConversion().convertToString(new Double(value),double.class));
	}
	public void setProperty(String key, int value) {
		setProperty(key, getConversion().convertToString(new Integer(value),int.class));
	}
	public void setProperty(String key, byte value) {
		setProperty(key, getConversion().convertToString(new Byte(value),byte.class));
	}

}
