/*
 * Lists the strings of one language from the activity's store, with a language spinner, a result
 * count, a missing-only checkbox and an optional filter panel. The store and the LocaleCallback
 * come from the host activity in onAttach; onCreateView builds the spinner and the first list, and
 * refreshList rebuilds it from filter, missingOnly and currentLanguage, package-visible fields
 * that SearchTextWatcher and the other listeners set. Row clicks hand the StringRes to the
 * callback, which opens the editor. The advanced-search flag lives in a field, the saved instance
 * state and the "advanced_search" preference.
 */
package com.prinedex.l10n;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TranslationListFragment extends ListFragment {

	private View rootView;
	private StringResources store;

	/**
	 * Set only when the host is an L10NResourceActivity; row clicks and the language hand-off are
	 * skipped while it is null.
	 */
	LocaleCallback callbacks;

	/**
	 * Spinner entries in order; labels holds the matching display text at the same index.
	 */
	Locale[] locales;
	private String[] labels;
	private Spinner languageSpinner;

	String currentLanguage;
	/**
	 * Sorted StringRes rows; onListItemClick indexes it by position, so it must match the rows
	 * shown.
	 */
	List strings;
	private StringResAdapter adapter;
	private boolean advancedSearch = false;

	private TextWatcher searchWatcher = new SearchTextWatcher(this);

	/**
	 * Search text set by SearchTextWatcher and passed to the store's queries; null until the user
	 * types.
	 */
	String filter;
	/**
	 * When true, refreshList asks the store for untranslated strings only.
	 */
	boolean missingOnly;

	/**
	 * Any other host leaves store and callbacks null, and setupList and onResume then skip their
	 * store work.
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		if ((activity != null) && ((activity instanceof L10NResourceActivity))) {
			try {
				final L10NResourceActivity l10nResourceActivity = (L10NResourceActivity) activity;
				callbacks = l10nResourceActivity;
				store = l10nResourceActivity.getStore();
			} catch (ClassCastException e) {
				activity.finish();
				throw new ClassCastException(activity.toString()
						+ " must implement LocaleCallback");
			}
		}
	}

	@Override
	public View onCreateView(final LayoutInflater layoutInflater,
			final ViewGroup container,
			final Bundle savedInstanceState) {
		rootView = layoutInflater.inflate(R.layout.fragment_l10n_search,
				container, false);

		// Reads the saved language preference; the null branch falls back to the configuration
		// locale and tells the activity to load it.
		currentLanguage = getCurrentLanguage(getActivity());

		if (currentLanguage == null) {
			// Get current language locale
			currentLanguage = getResources().getConfiguration().locale.getLanguage();
			if (callbacks != null) {
				callbacks.setLocale(currentLanguage);
			}
			refreshList();
		}
		// setupLanguages runs first: it needs rootView and picks the spinner selection from
		// currentLanguage, which setupList also uses for its query.
		setupLanguages();
		setupList();

		return rootView;
	}

	/**
	 * A saved state overrides the flag the activity set from preferences; applying it here also
	 * replaces the false that setupLanguages wrote to preferences.
	 */
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (savedInstanceState != null) {
			advancedSearch = savedInstanceState.getBoolean("advanced_search");
		}

		applyAdvancedSearch(advancedSearch);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("advanced_search", advancedSearch);
	}

	/**
	 * Only sets the flag; the panel changes when applyAdvancedSearch runs, so callers pair the
	 * two.
	 */
	public void setAdvancedSearch(final boolean advancedSearch) {
		this.advancedSearch = advancedSearch;
	}

	public boolean isAdvancedSearch() {
		return advancedSearch;
	}

	@Override
	public void onListItemClick(final ListView l, final View v, final int position,
			final long id) {
		if (callbacks != null) {
			callbacks.updateString((StringRes) strings.get(position));
		}
	}

	/**
	 * Same lookup as L10NResourceActivity.getCurrentLanguage, reading the value
	 * saveCurrentLanguage writes.
	 */
	public static String getCurrentLanguage(final Context context) {
		String currentLanguage = "";
		final SharedPreferences prefs = context.getSharedPreferences(
				"translation_support", Context.MODE_PRIVATE);
		if (prefs == null) {
			currentLanguage = "";
		} else {
			currentLanguage = prefs.getString("current_language",
					Locale.getDefault().getLanguage());
		}
		return currentLanguage;
	}

	/**
	 * commit writes the preference synchronously, so a following getCurrentLanguage sees the new
	 * value.
	 */
	public static void saveCurrentLanguage(final Context context,
			final String currentLanguage) {
		final SharedPreferences prefs = context.getSharedPreferences(
				"translation_support", Context.MODE_PRIVATE);
		final SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("current_language",
				currentLanguage);
		prefsEditor.commit();
	}

	/**
	 * Shows or hides the panel and stores the choice under "advanced_search", but leaves the
	 * advancedSearch field alone. Hiding only changes visibility: the filter keeps its last text
	 * and the watcher stays attached.
	 */
	public void applyAdvancedSearch(final boolean advancedSearch) {
		final View advancedSearchPanel = rootView.findViewById(R.id.panel_advanced_search);
		if (advancedSearch) {
			advancedSearchPanel.setVisibility(View.VISIBLE);
			final EditText filterEdit = (EditText) rootView.findViewById(R.id.edit_filter);
			filterEdit.addTextChangedListener(searchWatcher);
		} else {
			advancedSearchPanel.setVisibility(View.GONE);
		}

		// Update the user's configuration
		final SharedPreferences.Editor prefsEditor = getActivity().getSharedPreferences(
				"translation_support", Context.MODE_PRIVATE).edit();
		prefsEditor.putBoolean("advanced_search", advancedSearch);
		prefsEditor.commit();
	}

	private void setupLanguages() {
		applyAdvancedSearch(false);

		// Only locales without a country make the list, so "de" stays and "de_DE" is dropped.
		final Locale[] infos = Locale.getAvailableLocales();

		final ArrayList<Locale> locales = new ArrayList();
		for (final Locale info : infos) {
			final String country = info.getCountry();
			if (country.length() == 0) {
				locales.add(info);
			}
		}
		// The last language-only locale starting with "zh" is removed and replaced by one locale
		// per entry of the zh_translation_languages array, labelled from zh_translation_labels at
		// the same index.
		Locale zh = null;
		for (final Locale locale : locales) {
			if (locale.getLanguage().startsWith("zh")) {
				zh = locale;
			}
		}
		// The generic Chinese locale is replaced by the configured variants
		if (zh != null) {
			locales.remove(zh);
		}

		String[] languages = null;
		String[] labels = null;
		if (zh != null) {
			languages = getResources().getStringArray(
					R.array.zh_translation_languages);
			labels = getResources().getStringArray(R.array.zh_translation_labels);
			for (final String lang : languages) {
				final Locale locale = new Locale(lang);
				locales.add(locale);
			}
		}
		this.locales = new Locale[locales.size()];

		int idx = 0;
		for (final Locale locale : locales) {
			this.locales[(idx++)] = locale;
		}

		final int size = this.locales.length;
		this.labels = new String[this.locales.length];
		int selected = 0;
		for (int i = 0; i < size; i++) {
			// Each label starts with U+202D, the left-to-right override, and a space, so "de"
			// shows as " German [de] " after that mark.
			final String appendix = " [" + this.locales[i] + "] ";
			if ((zh != null) && (this.locales[i].getLanguage().startsWith("zh"))) {
				int labelIdx = 0;
				String zhLang = null;
				for (final String lang : languages) {
					if (this.locales[i].getLanguage().equalsIgnoreCase(lang)) {
						zhLang = labels[labelIdx];
					}
					labelIdx++;
				}
				this.labels[i] = ("\u202d " + zhLang + appendix);
			} else {
				this.labels[i] = ("\u202d "
						+ this.locales[i].getDisplayName(Locale.US) + appendix);
			}
			// The selection is the last locale whose language equals currentLanguage, or index 0
			// when none does.
			if ((currentLanguage != null) &&
					(currentLanguage.equals(this.locales[i].getLanguage()))) {
				selected = i;
			}
		}

		languageSpinner = (Spinner) rootView.findViewById(
				R.id.spinner_language);
		if (languageSpinner != null) {
			final ArrayAdapter spinnerAdapter = new ArrayAdapter<CharSequence>(
					getActivity(), android.R.layout.simple_spinner_item, this.labels);
			spinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			languageSpinner.setAdapter(spinnerAdapter);
			languageSpinner
					.setOnItemSelectedListener(new LanguageSpinnerListener(this));
			languageSpinner.setSelection(selected);
		}

		final CheckBox missingCheckBox = (CheckBox) rootView.findViewById(R.id.missing);
		missingCheckBox
				.setOnCheckedChangeListener(new CheckedChangeListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();

		if (store != null) {
			updateResultCount();
		}
	}

	/**
	 * The first load always uses filterStrings, whatever missingOnly says; refreshList is what
	 * honours that flag.
	 */
	@SuppressWarnings("unchecked")
	private void setupList() {
		if (store != null) {
			strings = store.filterStrings(currentLanguage, filter);
			Collections.sort(strings, new StringResComparator());
			// The adapter is built from this fragment rather than from a list.
			adapter = new StringResAdapter(this);
			setListAdapter(adapter);
		}
	}

	/**
	 * Needs the store and the adapter from setupList; rebuilds strings from the current language,
	 * filter and missingOnly, sorts it the same way, and updates the count.
	 */
	public void refreshList() {
		if (missingOnly) {
			strings = store.findUntranslated(currentLanguage, filter);
		} else {
			strings = store.filterStrings(currentLanguage, filter);
		}
		Collections.sort(strings, new StringResComparator());
		adapter.notifyDataSetChanged();
		updateResultCount();
	}

	/**
	 * The label resource is formatted with the translated count, then the total, so 12 translated
	 * out of 40 strings gives the arguments (12, 40).
	 */
	private void updateResultCount() {
		final int total = strings.size();
		final int translated = StringResources.countTranslated(strings);
		final String labelText = getResources().getString(R.string.label_total_results,
				new Object[] { Integer.valueOf(translated), Integer.valueOf(total) });

		if ((labelText != null) && (rootView != null)) {
			((TextView) rootView.findViewById(R.id.label_total))
					.setText(labelText);
		}
	}

	/**
	 * Unlike the activity's saveTranslations, a write error here only shows a toast and logs; the
	 * activity stays open.
	 */
	public void persistTranslations() {
		try {
			store.writeLocaleFile(currentLanguage, false);
		} catch (Exception e) {
			showToast(R.string.error_storing_translation);
			Log.e("L10NResourceList", e.getMessage(), e);
		}
	}

	private void showToast(final int resId) {
		final Context context = getActivity();
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
}
