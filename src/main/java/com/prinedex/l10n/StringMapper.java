/*
 * Serves string lookups that prefer a stored translation over the app's own resource. load lists
 * the locale files in the app's files directory through StringResources and loads the first one.
 * It keeps each non-empty translation that differs from its hint as a MappedString, and turns
 * mapping on only if at least one was kept. getString searches that static list and falls back to
 * Context.getString. Before load runs, or after a load that kept nothing, getString just returns
 * the resource string.
 */
package com.prinedex.l10n;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StringMapper {
	private static ArrayList entries = new ArrayList();
	private static boolean enabled = false;
	
	public static String getString(Context context, int resId) {
		if (enabled) {
			MappedString entry = findEntry(resId);
			
			// An empty or null entry text also falls back, so a blank translation never hides the
			// resource string.
			if (entry != null && entry.text != null && entry.text.length() > 0) {
				return entry.text;
			}
		}
		return context.getString(resId);
	}
	
	public static void load(Context context) {
		long time = SystemClock.uptimeMillis();
		
		entries.clear();
		// Reset first, so a failed or empty reload leaves mapping disabled instead of serving
		// stale entries.
		enabled = false;
		
		StringResources sr = new StringResources(context);
		List list = sr.listLocales(true);
		
		// load first localized xml
		if (list != null && list.size() > 0) {
			String locale = (String)list.get(0);
			
			try {
				sr.loadLocale(locale, true);
				List localeResources = sr.filterStrings(locale, null);
				
				if (localeResources != null) {
					Iterator it = localeResources.iterator();
					while (it.hasNext()) {
						StringRes item = (StringRes)it.next();

						int id = item.getId();
						String translated = item.getTranslation();
						String orig = item.getHint();
						
						if (translated != null && translated.length() > 0 && !translated.equals(orig)) {
							entries.add(new MappedString(id, translated));
						}
					}
				}
			} catch (StringResourcesException e) {
				e.printStackTrace();
			}
		}
		
		if (entries.size() > 0)
			enabled = true;
		
		long elapsed = SystemClock.uptimeMillis() - time;
		Log.d("StringMapper", "loadCurrentLocale() took " + elapsed + " ms");
	}
	
	private static MappedString findEntry(int resId) {
		MappedString ret = null;
		Iterator it = entries.iterator();
		while (it.hasNext()) {
			MappedString item = (MappedString)it.next();
			// Linear search that returns the first entry with this id, or null so getString falls
			// back.
			if (item.id == resId) {
				ret = item;
				break;
			}
		}
		
		return ret;
	}
}
