/*
 * Loads an app's string resources per locale, merges stored translations into them, and writes
 * them back out as strings_<locale>.xml files. loadLocale reads every R.string field by reflection
 * under a US configuration and rereads each text under the target locale. It then overlays
 * translations parsed from the locale file. The resulting lists live in resourcesByLocale, and
 * filterStrings, updateString, clearTranslations and writeLocaleFile all work on them. Files sit
 * either in the app's files directory (useContext true) or in the directory field, which defaults
 * to SUPPORT_DIR.
 */
package com.prinedex.l10n;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class StringResources {
	/**
	 * Computed once at class load from the external storage directory. readXmlFile opens
	 * non-context files from this path directly, not through the directory field.
	 */
	public static final String SUPPORT_DIR = Environment.getExternalStorageDirectory() + "/acmecamera/translation_support";

	private List pending = new ArrayList();
	private Context				context;		// for system resource inspection
	/**
	 * A TreeMap, so locales stay sorted by code. Each value is the List of StringRes that
	 * loadLocale built for that locale.
	 */
	private Map resourcesByLocale = new TreeMap();
	/**
	 * Holds only items that had an entry in the locale file, keyed by resource id. Loading another
	 * locale with the same id replaces the earlier item.
	 */
	private Map resourcesById = new HashMap();
	private String				directory = SUPPORT_DIR; // default location
	/**
	 * Regular expressions tested against resource names by isExcluded; matching names are left out
	 * by readResources.
	 */
	private List excludePatterns = new ArrayList();
	
	public StringResources(Context context) {
		this.context = context;
	}
	
	public void addLocale(String locale) {
		pending.add(locale);
	}

	/**
	 * Null clears the current list. Otherwise a new list replaces it, so patterns from earlier
	 * calls are dropped.
	 */
	public void setExcludePatterns(String[] patterns) {
		if (patterns == null) {
			excludePatterns.clear();
		} else {
			excludePatterns = new ArrayList();
			Iterator it = Arrays.asList(patterns).iterator();
			while (it.hasNext()) {
				String pattern = (String)it.next();
				excludePatterns.add(pattern);
			}
		}
	}
	
	/**
	 * Uses String.matches, so a pattern must cover the whole name. For example, "debug_.*"
	 * excludes debug_info, while "debug" excludes only a name that is exactly debug. A null name
	 * is never excluded.
	 */
	private boolean isExcluded(String word) {
		boolean ret = false;
		if (word != null) {
			Iterator it = excludePatterns.iterator();
			while (it.hasNext()) {
				String pattern = (String)it.next();
				if (word.matches(pattern)) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * The locale must already be loaded, because its list comes from resourcesByLocale.
	 * Translations are cleared in memory, and the file is deleted from the directory field, not
	 * the files directory. A failure is only logged.
	 */
	public void clearTranslations(String locale) {
		List list = (List)resourcesByLocale.get(locale);
		Iterator it = list.iterator();
		while (it.hasNext()) {
			StringRes item = (StringRes)it.next();
			item.setTranslation(null);
		}
		try {
			deleteLocaleFile(locale, false);
		} catch (StringResourcesException e) {
			Log.d("StringResources", e.getMessage());
		}
	}
	
	/**
	 * Matches by name and copies only the translation into the first item with that name. A null
	 * newItem is ignored, and an unknown name changes nothing.
	 */
	public void updateString(String locale, StringRes newItem) {
		if (newItem != null) {
			List list = (List)resourcesByLocale.get(locale);
			Iterator it = list.iterator();
			while (it.hasNext()) {
				StringRes item = (StringRes)it.next();
				if (item.getName().equals(newItem.getName())) {
					item.setTranslation(newItem.getTranslation());
					break;
				}
			}
		}
	}
	
	/**
	 * Replaces any earlier list for this locale. useContext chooses where the translations file is
	 * read from: the app's files directory when true, SUPPORT_DIR when false.
	 */
	public void loadLocale(String locale, boolean useContext) 
			throws StringResourcesException {
		// load string resources
		if (locale == null)
			throw new StringResourcesException(this);

		List resources = readResources(locale);
		// The new list is stored before the file is read, so if parsing throws, the locale keeps
		// an untranslated list.
		resourcesByLocale.put(locale, resources);
			
		// overload XML with any stored translations
		Map translations = readXmlFile(locale, useContext);
			
		Iterator it = resources.iterator();
		while (it.hasNext()) {
			StringRes item = (StringRes)it.next();
			// For example, a file entry name="ok" with value Oui is applied to the item named ok.
			// Items with no entry keep their translation as built.
			String translation = (String)translations.get(item.getName());
			if (translation != null) {
				// override the system string value with ours
				if (!translation.equals(item.getHint()))
					item.setTranslation(translation);
				
				// Registered by id even when the value was skipped because it equalled the hint.
				resourcesById.put(item.getId(), item);
			}
		}
	}


	/**
	 * Counts items whose translation has at least one non-whitespace character. For example,
	 * translations Oui, "", "  " and null give 1, and a null list gives 0.
	 */
	public static int countTranslated(List list) {
		int ret = 0;
		if (list != null) {
			Iterator it = list.iterator();
			while (it.hasNext()) {
				StringRes str = (StringRes)it.next();
				String translation = str.getTranslation();
				if (translation != null && !translation.equals("") 
						&& !translation.matches("\\s+"))
					ret++;
			}
		}
		return ret;
	}
	
	/**
	 * With find null or empty, returns a new list holding every item of the locale. Otherwise find
	 * is a case-insensitive regular expression, searched anywhere (not anchored) in the name,
	 * text, hint and translation. An item is kept on any hit. An unloaded locale gives an empty
	 * list.
	 */
	public List filterStrings(String locale, String find) {
		List ret = new ArrayList();

		List list = (List)resourcesByLocale.get(locale);
		if (list != null) {
			if (find != null && find.length() > 0) {
				Iterator it = list.iterator();
				while (it.hasNext()) {
					boolean addit = false;
					StringRes str = (StringRes)it.next();
					String name = str.getName();
					String orig = str.getText();
					String hint = str.getHint();
					String translation = str.getTranslation();
					
					Pattern p = Pattern.compile(find,
							 Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
					boolean nameMatch = name == null ? false :p.matcher(name).find();
					boolean origMatch = orig == null ? false :p.matcher(orig).find();
					boolean hintMatch = hint == null ? false :p.matcher(hint).find();
					boolean translationMatch = translation == null ? false :p.matcher(translation).find();
					
					if (nameMatch || origMatch || hintMatch || translationMatch)
						addit = true;
					
					if (addit)
						ret.add(str);
				}
			} else {
				Iterator it = list.iterator();
				while (it.hasNext()) {
					StringRes str = (StringRes)it.next();
					ret.add(str);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Keeps filtered items whose translation or hint is null. An empty-string translation is not
	 * treated as untranslated here.
	 */
	public List findUntranslated(String locale, String find) {
		List ret = new ArrayList();
		List all = filterStrings(locale, find);
		
		Iterator it = all.iterator();
		while (it.hasNext()) {
			StringRes str = (StringRes)it.next();
			String translation = str.getTranslation();
			if (translation == null || str.getHint() == null)
				ret.add(str);
		}
		
		return ret;
	}
	
	/**
	 *
	 * Read out the R.strings from the internal resource files
	 * @param forLocale locale to read the texts for
	 * 
	 */
	private List readResources(String forLocale) 
			throws StringResourcesException {
		Log.d("StringResources", "readRString " + forLocale);
		List ret = new ArrayList();
		String name = null;
		
		/*
		 * Load original resource string ids.
		 */
		Resources resources = context.getResources();
		AssetManager assets = resources.getAssets();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Works on a copy of the configuration, so the context's own Resources keep their locale
		// while US text is read.
		Configuration config = new Configuration(resources.getConfiguration());
		config.locale = java.util.Locale.US;
		Resources origResources = new Resources(assets, metrics, config);
		
		try {
			// Reads the generated R$string class of the context's package, where each static int
			// field is a string resource id.
			Class rstrings = Class.forName(context.getPackageName() + ".R$string");
			Field[] fields = rstrings.getFields();
			
			for (Field field : fields) {
				try {
					int resId = field.getInt(null);
					name = field.getName();
					String origString = origResources.getString(resId);

					StringRes string = new StringRes(name, resId, origString, null, "");
					// Names starting with l10n are always left out, in addition to any exclude
					// patterns.
					if (!isExcluded(string.getName()) && !string.getName().startsWith("l10n"))  {
						ret.add(string);
					}
				} catch (Exception e) {
					// A failing field is logged and skipped, so the other strings still load. Only
					// a failure to reach the class itself becomes a StringResourcesException.
					Log.d("StringResources", "##### R.string.(" + name + ") reflection error.", e);
				}
			}
		} catch (Exception e) {
			throw new StringResourcesException(this, "readRString Error.", e);
		}
		
		/*
		 * Load system installed language.
		 */
		config = new Configuration(resources.getConfiguration());
		// A five-character code such as pt_BR is split into language pt and country BR; the
		// character at index 2 is skipped. Any other length, such as fr, is used whole as the
		// language.
		if (forLocale.length() == 5) {
			config.locale = new Locale(forLocale.substring(0, 2), forLocale.substring(3, 5));
		} else {
			config.locale = new Locale(forLocale);
		}
		resources = new Resources(assets, metrics, config); // load language
		
		/*
		 * Reload string ids for correct text.
		 */
		for (Iterator it = ret.iterator(); it.hasNext();) {
			StringRes item = (StringRes)it.next();
			int resId = item.getId();
			String newString = resources.getString(resId);
			String orig = item.getText();
			// The text is replaced only when the target locale's string differs from what the item
			// already holds.
			if (!orig.equals(newString))
				item.setText(newString);
		}
		
		/*
		 * Finally, return to original settings.
		 */
		config.locale = java.util.Locale.getDefault();
		new Resources(assets, metrics, config);
		
		return ret;
	}
	
	/**
	 * useContext chooses which directory is scanned: the files directory when true, the directory
	 * field when false. Returns null when that directory cannot be listed.
	 */
	public List listLocales(boolean useContext) {
		ArrayList ret = new ArrayList();
		File stringsDir;
		String filenames[] = null;
		
		if (useContext) {
			stringsDir = context.getFilesDir();
		} else {
			stringsDir = new File(directory);
		}
		filenames = stringsDir.list(new StringsFileFilter());
		
		if (filenames != null) {
			for (String name : filenames) {
				// The locale is the part between the first underscore and the last dot, so
				// strings_pt_BR.xml gives pt_BR.
				String locale = name.substring(name.indexOf("_") + 1, name.lastIndexOf("."));
				try {
					// Loads through loadLocale with useContext false, so translations are read
					// from SUPPORT_DIR. A load failure is logged, and the locale is still added to
					// the result.
					loadLocale(locale, false);
				} catch (StringResourcesException e) {
					Log.e("StringResources", "Error Loading resources", e);
				}
				ret.add(locale);
			}
		} else {
			ret = null;
		}
		
		return ret;
	}

	private void deleteLocaleFile(String locale, boolean useContext) throws StringResourcesException {
		File file;
		if (useContext) {
			// in context.getFilesDir()
			String xmlName = "strings_" + locale + ".xml";
			file = context.getFileStreamPath(xmlName);
		} else {
			// in file directory
			file = localeFile(locale, directory);
		}
		
		// The boolean result of delete is not checked, so a file that is already gone causes no
		// error.
		file.delete();
	}

	/**
	 * Points at the locale's file in the directory field, whether or not that file exists yet.
	 */
	public Uri getLocaleUri(String locale) {
		File file = localeFile(locale, directory);
		return Uri.fromFile(file);
	}
	
	/**
	 * Returns a map from string name to stored translation. The stream is closed in the finally
	 * block on every path after it opens.
	 */
	private Map readXmlFile(String forLocale, boolean useContext) throws StringResourcesException {
		Map resources = new HashMap();
		FileInputStream stream;
		
		try {
			if (useContext) {
				String filename = "strings_" + forLocale.toString() + ".xml";
				stream = context.openFileInput(filename);
			} else {
				stream = new FileInputStream(SUPPORT_DIR + "/strings_" + forLocale.toString() + ".xml");
			}
		} catch (FileNotFoundException e) {
			// Not found, don't worry.
			return resources;
		} catch (Exception e) {
			Log.e("StringResources", "XML file open error : " + e.getMessage(), e);
			throw new StringResourcesException(this);
		}
		
		InputSource source = new InputSource(new InputStreamReader(stream));

		try {
		    XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		    // never resolve external entities
		    xr.setEntityResolver(new EntityResolver() {
		    	@Override
		    	public InputSource resolveEntity(String publicId, String systemId) {
		    		return new InputSource(new StringReader(""));
		    	}
		    });
		    xr.setErrorHandler(new SaxErrorHandler(this));
		    StringsXmlHandler handler = new StringsXmlHandler(this);
		    xr.setContentHandler(handler);
		    xr.parse(source);
		    // The handler's map replaces the empty default only after the parse completes without
		    // throwing.
		    resources = handler.getMap();
		} catch (ParserConfigurationException e) {
			Log.e("StringResources", "sax parse error", e);
			throw new StringResourcesException(this);
		} catch (SAXException e) {
			Log.e("StringResources", "sax error : " + e.getMessage(), e);
			throw new StringResourcesException(this);
		} catch (IOException e) {
			Log.e("StringResources", "sax parse io error", e);
			throw new StringResourcesException(this);
		} catch (Exception e) {
			Log.e("StringResources", "Unknown exception", e);
			throw new StringResourcesException(this);
		} finally {
			closeQuietly(stream);
		}
    	
    	return resources;
	}
	
	/**
	 * Write the translations of a locale as a strings xml file.
	 * 
	 * @param forLocale locale to write
	 * @param useContext write to the app's files directory instead of the support directory
	 */
	public void writeLocaleFile(String forLocale, boolean useContext) {
		// <?xml version="1.0" encoding="utf-8"?>
		// <resources>
		//   <string name="tag_select">タグ選択: </string>   <!-- オリジナルテキスト : "select tag: " -->   
		// </resources>

		List strings = (List)resourcesByLocale.get(forLocale);
		
		// Nothing is written for a locale that has not been loaded.
		if (strings == null)
			return;
    	
    	File directory = new File(this.directory);
    	// The directory field is created even when the file goes to the app's files directory.
    	directory.mkdirs();
    	
		XmlSerializer ser = Xml.newSerializer();
		FileWriter writer = null;
		
		try {
			File file;
			if (useContext) {
				String filename = "strings_" + forLocale + ".xml";
				file = context.getFileStreamPath(filename);
			} else {
				file = localeFile(forLocale, this.directory);
			}
    		
    		// FileWriter truncates any existing file, so each write replaces the whole locale
    		// file.
    		writer = new FileWriter(file);
    		try {
    			// Indentation is optional; a serializer without this feature still writes valid
    			// XML.
    			ser.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
    		} catch (Exception e) {
    			// ignore, no indent option
    		}

    		ser.setOutput(writer);
    		ser.startDocument("UTF-8", true);
    		ser.startTag("", "resources");
    		ser.text("\n");
    		
    		Iterator it = strings.iterator();
    		while (it.hasNext()) {
    			StringRes string = (StringRes)it.next();
    			ser.text("  ");
    			ser.startTag("", "string");
    			ser.attribute("", "name", string.getName());
    			String s = string.getTranslation() == null ? "" : string.getTranslation();
    			// A missing (null) translation is written as "". Inner quotes get a backslash and
    			// the value is wrapped in quotes, e.g. say "hi" is written as "say \"hi\"".
    			// StringsXmlHandler strips the outer pair on read.
    			String escaped = s.replaceAll("\"", "\\\\\"");
    			ser.text("\"" + escaped + "\"");
    			ser.endTag("", "string");
    			ser.text("   ");
    			// The text goes into an XML comment. StringsXmlHandler gets no comment callbacks,
    			// so this part is never read back.
    			ser.comment(" text : \"" + string.getText() + "\"");
    			ser.text("\n");
    		}
    		ser.endTag("", "resources");
    		ser.endDocument();
			
		} catch (Exception e) {
			// Any failure is rethrown unchecked, after the writer has been closed in finally.
			throw new RuntimeException(e);
		} finally {
        	closeQuietly(writer);
        }
	}
	
	/**
	 * For example, locale fr in directory d gives the file d/strings_fr.xml.
	 */
	private static File localeFile(String locale, String directory) {
    	String filename = "strings_" + locale + ".xml";
		return new File(directory, filename);
	}
	
	/**
	 * Accepts null, and swallows any exception thrown by close.
	 */
	public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // ignore on close
            }
        }
    }

	/**
	 * Deletes every strings_*.xml file in the app's files directory. Files under SUPPORT_DIR are
	 * not touched.
	 */
	public static void clearCache(Context context) {
		File dir = context.getFilesDir();
		String files[] = dir.list(new StringsFileFilter());
		
		for (String file : files) {
			File f = new File(dir, file);
			f.delete();
		}
	}
}
