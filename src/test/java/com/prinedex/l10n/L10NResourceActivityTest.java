/*
 * Launches L10NResourceActivity under Robolectric, drives its list, filters, editor and options
 * menu, and checks the results both on screen and in the translation files under
 * StringResources.SUPPORT_DIR. Each test starts with an empty support directory and English as the
 * current language. Fixture files are installed before the activity starts, and saved results are
 * read back through a fresh StringResources. Menu items are clicked by numeric id and dialogs are
 * accepted through confirm. The main looper is idled after each step so posted work finishes
 * before the assertions.
 */
package com.prinedex.l10n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The translation screen, driven through its views and menu under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class L10NResourceActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final File supportDir = new File(StringResources.SUPPORT_DIR);
	/**
	 * Set by start; tests walk the lifecycle through it with pause, resume and destroy.
	 */
	private ActivityController<L10NResourceActivity> controller;
	private L10NResourceActivity activity;

	@Before
	public void setUp() {
		// SUPPORT_DIR is fixed when the class loads, so files of an earlier test may remain there
		File[] old = supportDir.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		// The koreanIsReadOnly test shows the activity takes its start language from this
		// preference; English here makes each test begin alike.
		setLanguage("en");
	}

	private void setLanguage(String language) {
		// commit rather than apply writes synchronously, so the value is in place before start
		// builds the activity.
		app.getSharedPreferences("translation_support", Context.MODE_PRIVATE).edit()
				.putString("current_language", language).commit();
	}

	private void start() {
		// setup runs the activity through create, start and resume. Idling afterwards lets the
		// work posted during setup finish before any view is inspected.
		controller = Robolectric.buildActivity(L10NResourceActivity.class).setup();
		activity = controller.get();
		ShadowLooper.idleMainLooper();
	}

	/** A translation file as the screen itself writes it. */
	private static void install(File dir, String language, String name, String value) throws IOException {
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "strings_" + language + ".xml"))) {
			// The value sits in quotes inside the element and is followed by a comment; the list
			// test shows it coming back as Look up, without the quotes.
			w.write("<?xml version='1.0' encoding='UTF-8'?>\n<resources>\n  <string name=\"" + name
					+ "\">\"" + value + "\"</string>   <!-- text : \"x\"-->\n</resources>\n");
		}
	}

	/** The translation that a fresh store reads back from the support directory. */
	private String readBack(String language, String name) throws Exception {
		StringResources store = new StringResources(app);
		store.loadLocale(language, false);
		// The anchored pattern matches exactly one name, so get(0) is that string. Its translation
		// is null when none is saved, as the delete test expects.
		return ((StringRes) store.filterStrings(language, "^" + name + "$").get(0)).getTranslation();
	}

	private ListView list() {
		return activity.findViewById(android.R.id.list);
	}

	/**
	 * Linear search by name over the adapter. -1 means the current filter hides the string, which
	 * several tests assert directly.
	 */
	private int position(String name) {
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			if (((StringRes) list().getAdapter().getItem(i)).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private String total() {
		return ((TextView) activity.findViewById(R.id.label_total)).getText().toString();
	}

	/**
	 * Numeric menu ids as the tests use them: 2 mails, 3 deletes, 4 opens search, 6 resets, 7
	 * clears the cache.
	 */
	private void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Accepts the latest dialog Robolectric recorded, so it must follow the menu call that opened
	 * it.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private TranslationListFragment listFragment() {
		// Found by the tag List, the same tag listInAnotherHost uses when it adds the fragment
		// itself.
		return (TranslationListFragment) activity.getSupportFragmentManager().findFragmentByTag("List");
	}

	@Test
	public void listShowsStringsWithTotalsAndLoadedTranslation() throws Exception {
		install(supportDir, "en", "btn_search", "Look up");
		start();

		final int count = list().getAdapter().getCount();
		assertTrue(count > 10);
		// One installed translation makes the counter read 1 of count.
		assertEquals("1 of " + count + " translated", total());
		for (int i = 0; i < count; i++) {
			final String name = ((StringRes) list().getAdapter().getItem(i)).getName();
			// Names starting with l10n or ending in nol10n never reach the list.
			assertFalse(name, name.startsWith("l10n") || name.endsWith("nol10n"));
		}
		// getView builds a fresh row, so ids, source text and translation are checked without
		// scrolling.
		final View row = list().getAdapter().getView(position("btn_search"), null, list());
		assertEquals("btn_search", ((TextView) row.findViewById(R.id.string_id)).getText().toString());
		assertEquals("Search", ((TextView) row.findViewById(R.id.original_text)).getText().toString());
		assertEquals("Look up", ((TextView) row.findViewById(R.id.translation)).getText().toString());
	}

	@Test
	public void languageSpinnerSavesOldLanguageAndLoadsNewOne() throws Exception {
		install(supportDir, "de", "btn_clear_cache", "Leeren");
		start();
		final TranslationListFragment fragment = listFragment();
		// a translation made in English before the switch
		shadowOf(list()).performItemClick(position("btn_search"));
		ShadowLooper.idleMainLooper();
		((EditText) activity.findViewById(R.id.edit)).setText("Look up");
		// Back returns from the editor to the list, still holding the unsaved English edit.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();

		int de = -1;
		for (int i = 0; i < fragment.locales.length; i++) {
			if (fragment.locales[i].toString().equals("de")) {
				de = i;
			}
		}
		((Spinner) activity.findViewById(R.id.spinner_language)).setSelection(de);
		ShadowLooper.idleMainLooper();

		assertEquals("Look up", readBack("en", "btn_search"));
		assertEquals("de", activity.getLanguage());
		assertEquals("de", L10NResourceActivity.getCurrentLanguage(app));
		assertTrue(total().startsWith("1 of "));
		assertEquals("Leeren", ((StringRes) list().getAdapter().getItem(position("btn_clear_cache"))).getTranslation());
	}

	@Test
	public void missingFilterListsOnlyUntranslatedStrings() throws Exception {
		install(supportDir, "en", "btn_search", "Look up");
		start();
		final int count = list().getAdapter().getCount();

		((CheckBox) activity.findViewById(R.id.missing)).setChecked(true);
		// Checking the box filters at once, without idling. The one translated string drops out,
		// and the counter counts only what remains.
		assertEquals(count - 1, list().getAdapter().getCount());
		assertEquals(-1, position("btn_search"));
		assertEquals("0 of " + (count - 1) + " translated", total());

		((CheckBox) activity.findViewById(R.id.missing)).setChecked(false);
		assertEquals(count, list().getAdapter().getCount());
	}

	@Test
	public void searchMenuOpensPanelThatFiltersAndIsRestoredOnNextStart() {
		start();
		final View panel = activity.findViewById(R.id.panel_advanced_search);
		assertEquals(View.GONE, panel.getVisibility());

		menu(4);
		assertEquals(View.VISIBLE, panel.getVisibility());
		((EditText) activity.findViewById(R.id.edit_filter)).setText("^BTN_SEARCH$");
		// Matching ignores case, since the upper-case anchored pattern still finds btn_search.
		assertEquals(1, list().getAdapter().getCount());
		((EditText) activity.findViewById(R.id.edit_filter)).setText("cache");
		assertTrue(position("btn_clear_cache") >= 0);
		assertEquals(-1, position("btn_search"));

		// A full teardown and a fresh start show the panel's visibility is persisted, not kept in
		// the destroyed instance.
		controller.pause().stop().destroy();
		start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.panel_advanced_search).getVisibility());
	}

	@Test
	public void editorReplacesListAndItsEditIsSavedOnPause() throws Exception {
		start();
		shadowOf(list()).performItemClick(position("btn_search"));
		ShadowLooper.idleMainLooper();

		assertEquals("btn_search", ((TextView) activity.findViewById(R.id.edit_locale)).getText().toString());
		assertEquals("Search", ((TextView) activity.findViewById(R.id.edit_source)).getText().toString());
		assertNull(list()); // the editor replaced the list
		final EditText edit = activity.findViewById(R.id.edit);
		assertEquals("Search", edit.getText().toString());
		// Quotes, an ampersand and angle brackets make the round trip through the file exercise
		// escaping, since readBack must return the identical string.
		edit.setText("Say \"hi\" & <bye>");

		// Pause alone saves the edit, and a successful save does not finish the activity.
		controller.pause();
		assertFalse(activity.isFinishing());
		assertEquals("Say \"hi\" & <bye>", readBack("en", "btn_search"));

		// Back returns to the list, which shows the edit
		controller.resume();
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(total().startsWith("1 of "));
	}

	@Test
	public void listInAnotherHostResumesWithoutAStore() {
		// A plain FragmentActivity hosts the list fragment. Reaching the spinner assertion shows
		// the fragment resumed there without throwing.
		final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TranslationListFragment(), "List").commit();
		ShadowLooper.idleMainLooper();
		assertNotNull(host.findViewById(R.id.spinner_language));
	}

	@Test
	@Config(qualifiers = "large")
	public void twoPaneEditorSitsBesideTheList() {
		start();
		shadowOf(list()).performItemClick(position("btn_search"));
		ShadowLooper.idleMainLooper();

		// On a large screen the editor opens in its own container beside the list, so the list
		// stays present.
		assertNotNull(list());
		final EditText edit = ((View) activity.findViewById(R.id.fragment_container_edit)).findViewById(R.id.edit);
		edit.setText("Look up");
		// The counter updates while the editor stays open.
		assertTrue(total().startsWith("1 of "));
	}

	@Test
	public void koreanIsReadOnlyAndCannotBeDeleted() {
		setLanguage("ko");
		start();
		// Any row will do, because for ko the edit field is disabled.
		shadowOf(list()).performItemClick(0);
		ShadowLooper.idleMainLooper();
		assertFalse(activity.findViewById(R.id.edit).isEnabled());

		// Delete answers with the no-translation toast for ko.
		menu(3);
		assertEquals(activity.getString(R.string.msg_please_try_again_later_no_translation), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedSaveOnPauseShowsErrorAndFinishes() throws Exception {
		start();
		supportDir.getParentFile().mkdirs();
		// The parent is created and the folder removed so createNewFile can put a plain file at
		// SUPPORT_DIR, which makes the save on pause fail.
		supportDir.delete();
		supportDir.createNewFile(); // a file where the folder should be
		try {
			controller.pause();
			assertTrue(activity.isFinishing());
			assertEquals(activity.getString(R.string.error_storing_translation), ShadowToast.getTextOfLatestToast());
		} finally {
			// Removing the file lets later tests' setUp and install recreate the folder.
			supportDir.delete();
		}
	}

	@Test
	public void resetInstallsTranslationThatStringMapperServes() throws Exception {
		start();
		menu(6);
		// With no translation files, reset only reports there is nothing to reset, and
		// StringMapper still serves the built-in text.
		assertEquals(activity.getString(R.string.no_translations_to_reset), ShadowToast.getTextOfLatestToast());
		StringMapper.load(app);
		assertEquals("Search", StringMapper.getString(app, R.string.btn_search));

		install(supportDir, "en", "btn_search", "Look up");
		start();
		menu(6);
		// With a translation installed, confirming reset copies it into the app's files directory
		// and kills the process.
		confirm();

		assertTrue(new File(app.getFilesDir(), "strings_en.xml").exists());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// what MainApplication.onCreate does after the restart
		StringMapper.load(app);
		assertEquals("Look up", StringMapper.getString(app, R.string.btn_search));
		// Strings missing from the installed file fall back to the built-in text.
		assertEquals("Clear cache", StringMapper.getString(app, R.string.btn_clear_cache));
	}

	@Test
	public void clearCacheDeletesInstalledTranslations() throws Exception {
		// Written straight into the files directory, where reset places translations, not into the
		// support directory.
		install(app.getFilesDir(), "fr", "btn_search", "Chercher");
		start();
		menu(7);
		confirm();

		assertFalse(new File(app.getFilesDir(), "strings_fr.xml").exists());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void sendMailStartsChooserWithTheTranslationFile() throws Exception {
		install(supportDir, "en", "btn_search", "Look up");
		start();
		menu(2);
		confirm();

		final ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// 200 is the request code the activity passes when starting the chooser.
		assertEquals(200, started.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		final Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(activity.getString(R.string.dev_email), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("Translation Request (Language: en"));
		final Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(Uri.fromFile(new File(supportDir, "strings_en.xml")), file);
		// The attached file is the support-directory copy, and it still contains the quoted
		// translation.
		assertTrue(new String(Files.readAllBytes(new File(file.getPath()).toPath()), "UTF-8").contains("\"Look up\""));
	}

	@Test
	public void deleteClearsTranslationsAndTheNextPauseStillSaves() throws Exception {
		install(supportDir, "en", "btn_search", "Look up");
		start();
		menu(3);
		confirm();

		// Delete empties the translations at once, so the counter drops to 0.
		assertTrue(total().startsWith("0 of "));
		controller.pause();
		assertFalse(activity.isFinishing());
		// The pause after delete still writes and does not finish, and the stored file now has no
		// translation for btn_search.
		assertNull(readBack("en", "btn_search"));
	}
}
