/*
 * Hosts the translation editor: it loads a StringResources store for one language and shows a
 * TranslationListFragment tagged "List". On a row click it shows a StringEditFragment tagged
 * "Edit", beside the list when the layout has an edit container and in its place otherwise. Edits
 * flow from the editor through saveString into the store, and every pause writes the store's file
 * for the current language. The options menu leads to mailing that file, deleting translations,
 * toggling advanced search and two confirm dialogs that clear the cache and end the process. The
 * language field and the store are shared with this package's listeners and fragments.
 */
package com.prinedex.l10n;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class L10NResourceActivity extends FragmentActivity implements LocaleCallback {

    /**
     * Regular expressions handed to the store as exclude patterns; they match, for example,
     * "l10n_title", "menu_notused" or "label_nol10n".
     */
    private static final String[] ignoredPatterns = {"^l10n.*", ".*notused$", ".*nol10n$"};

    // Languages whose translations cannot be edited
    private static final String[] excludedLanguages = {"ko"};

    /**
     * Created in initStore before super.onCreate, and read by TranslationListFragment.onAttach
     * through getStore.
     */
    private StringResources store;

    /**
     * Language code being edited; package-visible so the dialog listeners read it at click time,
     * and replaced by setLocale.
     */
    String language;

    /**
     * True when the layout has an edit container, so the editor sits beside the list instead of
     * replacing it.
     */
    private boolean twoPane;
    private boolean showUntranslated;

    /**
     * Returns false only for an exact match in excludedLanguages: "ko" gives false, while "ko_KR"
     * and null give true.
     */
    public static boolean isAllowedLanguage(String language) {
        boolean result = true;
        for (String excluded : excludedLanguages) {
            if (excluded.equals(language)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * The store is built before super.onCreate because restoring saved fragments happens inside
     * super.onCreate, and the list fragment's onAttach takes the store from this activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Falls back to the configuration locale's language only when the stored preference yields
        // null.
        language = getCurrentLanguage(this);
        if (language == null) {
            language = getResources().getConfiguration().locale.getLanguage();
        }

        initStore();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // Must run after setContentView, which provides the view hierarchy being searched.
        twoPane = findViewById(R.id.fragment_container_edit) != null;

        // The list fragment is added only on first creation; after recreation the fragment manager
        // restores it together with its tag.
        if (savedInstanceState == null) {
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            // Translation Search/List View
            final TranslationListFragment listFragment = new TranslationListFragment();
            // The saved advanced-search choice is handed to the fragment before it is attached;
            // its onViewCreated then applies it.
            final SharedPreferences prefs = getSharedPreferences("translation_support", Context.MODE_PRIVATE);
            if (prefs != null) {
                listFragment.setAdvancedSearch(prefs.getBoolean("advanced_search", false));
            }
            // The "List" tag is how the other methods here and the dialog listeners find this
            // fragment.
            fragmentTransaction.replace(R.id.fragment_container_search, listFragment, "List");
            fragmentTransaction.commit();
        }

    }

    /**
     * A load failure only shows a toast; the activity stays open with whatever the store holds.
     */
    private void initStore() {
        store = new StringResources(this);
        store.setExcludePatterns(ignoredPatterns);
        try {
            store.loadLocale(language, false);
        } catch (Exception e) {
            showMessage(R.string.error_loading_translation, false);
        }
    }

    public String getLanguage() {
        return language;
    }

    public StringResources getStore() {
        return store;
    }

    /**
     * Back first closes the advanced search panel, and only when it is already closed leaves the
     * activity normally.
     */
    @Override
    public void onBackPressed() {
        final TranslationListFragment listFragment = (TranslationListFragment) getSupportFragmentManager().findFragmentByTag("List");
        if (listFragment != null && listFragment.isAdvancedSearch()) {
            listFragment.setAdvancedSearch(false);
            listFragment.applyAdvancedSearch(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * An existing editor is reused; otherwise a new one is created with the string in its
     * arguments, which the fragment shows from onViewCreated.
     */
    private void openEditor(final StringRes curString) {
        final FragmentManager fragmentManager = getSupportFragmentManager();

        final boolean hasFragment = fragmentManager
                .findFragmentByTag("Edit") != null;
        if (hasFragment) {
            updateEditor(curString);
        } else {
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Translation Editor
            final StringEditFragment stringFragment = new StringEditFragment();

            final Bundle args = new Bundle();
            args.putParcelable("INTENT_EXTRA_STRING_RES", curString);
            stringFragment.setArguments(args);

            // In two-pane mode the editor is added next to the list; in single-pane mode it
            // replaces the list and goes on the back stack so Back brings the list back.
            if (twoPane) {
                fragmentTransaction.add(R.id.fragment_container_edit,
                        stringFragment, "Edit");
            } else {
                fragmentTransaction.replace(R.id.fragment_container_search,
                        stringFragment, "Edit");
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();

            // A commit runs asynchronously, so right after it the new fragment may not yet be
            // findable by tag; in that case this finds nothing and the arguments carry the string
            // instead.
            updateEditor(curString);
        }
    }

    private void updateEditor(final StringRes curString) {
        final StringEditFragment stringFragment = (StringEditFragment) getSupportFragmentManager().findFragmentByTag("Edit");
        if (stringFragment != null) {
            stringFragment.showString(curString);
        }
    }

    /**
     * Called by the editor after each text change: it registers the language with the store
     * through addLocale, then updates the string. The list is refreshed at once only in two-pane
     * mode, where it is visible.
     */
    public void saveString(final StringRes stringRes) {
        store.addLocale(language);
        store.updateString(language, stringRes);

        if (twoPane) {
            refreshList();
        }
    }

    /**
     * Writes the current language's file with the flag false; called from onPause,
     * sendTranslationMail and saveAndRestart. On failure a toast is shown and the activity
     * finishes.
     */
    public void saveTranslations() {
        try {
            store.writeLocaleFile(language, false);
        } catch (Exception e) {
            showMessage(R.string.error_storing_translation, true);
            Log.e("TranslationListActiviyt", e.getMessage(), e);
        }
    }

    public void refreshList() {
        final TranslationListFragment listFragment = (TranslationListFragment) getSupportFragmentManager().findFragmentByTag("List");
        if (listFragment != null) {
            listFragment.refreshList();
        }
    }

    /**
     * The menu is rebuilt from scratch on every prepare; the numeric ids 2, 3, 4, 6 and 7 are the
     * cases onOptionsItemSelected switches on.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.clear();
        menu.add(Menu.NONE, 6, 0, R.string.btn_reset_translations).setIcon(
                R.drawable.ic_reset);
        menu.add(Menu.NONE, 7, 1, R.string.btn_clear_cache).setIcon(
                R.drawable.ic_clear);
        menu.add(Menu.NONE, 2, 2, R.string.btn_translation_send).setIcon(
                R.drawable.ic_send);
        menu.add(Menu.NONE, 3, 3, R.string.btn_translation_delete).setIcon(
                R.drawable.ic_delete);
        menu.add(Menu.NONE, 4, 4, R.string.btn_search).setIcon(
                android.R.drawable.ic_menu_search);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 2:
                // Counts strings whose translation is non-empty after stripping double quotes, so
                // a translation made only of two quote marks counts as missing while "Hi" counts;
                // mail is offered only if at least one is found.
                int translatedCount = 0;
                for (final StringRes string : (List<StringRes>) store.filterStrings(language, null)) {
                    if (string.getTranslation() != null) {
                        final String translated = string.getTranslation().replaceAll("\"", "");
                        if (translated != null && !translated.equals("")) {
                            translatedCount++;
                        }
                    }
                }
                if (translatedCount > 0) {
                    confirmSendMail();
                } else {
                    showMessage(
                            R.string.msg_please_try_again_later_no_translation,
                            false);
                }
                break;
            case 3:
                confirmDeleteTranslations();
                break;
            case 4:
                final TranslationListFragment listFragment = (TranslationListFragment) getSupportFragmentManager().findFragmentByTag("List");
                // Toggles the panel; the preference and the fragment's own flag both take the new
                // value, the flag only when preferences are available.
                final boolean advancedSearch = !listFragment.isAdvancedSearch();
                listFragment.applyAdvancedSearch(advancedSearch);

                // Update the user's configuration
                final SharedPreferences prefs = getSharedPreferences("translation_support", Context.MODE_PRIVATE);
                if (prefs != null) {
                    final SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("advanced_search", advancedSearch);
                    prefsEditor.commit();

                    listFragment.setAdvancedSearch(advancedSearch);
                }
                break;
            case 5:
                showUntranslated = !showUntranslated;
                ((TranslationListFragment) getSupportFragmentManager().findFragmentByTag("List")).refreshList();
                break;
            // The reset dialog opens only when the store reports at least one translated string
            // for this language; otherwise a short toast explains why.
            case 6:
                final int translationCount = StringResources.countTranslated(getStore()
                        .filterStrings(language, null));
                if (translationCount == 0) {
                    Toast.makeText(this,
                            R.string.no_translations_to_reset,
                            Toast.LENGTH_SHORT).show();
                } else {
                    showDialog(1, null);
                }
                break;
            case 7:
                showDialog(2, null);
                break;
        }
        return true;
    }

    /**
     * Builds the two managed dialogs: id 1 confirms with saveAndRestart, id 2 with
     * resetAndRestart, and either cancel button only cancels the dialog. Any other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        final AlertDialog.Builder builder;
        if (id == 1) {
            builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(R.string.title_reset_uploaded_translations);
            builder.setMessage(R.string.msg_really_reset_uploaded_translations);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setPositiveButton(android.R.string.ok, new SaveAndRestartListener(this));
            builder.setNegativeButton(android.R.string.cancel, new CancelSaveRestartListener(this));
            dialog = builder.create();
        } else if (id == 2) {
            builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(R.string.title_clear_cache);
            builder.setMessage(R.string.msg_clear_cache);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setPositiveButton(android.R.string.ok, new ResetAndRestartListener(this));
            builder.setNegativeButton(android.R.string.cancel, new CancelResetListener(this));
            dialog = builder.create();
        }
        return dialog;
    }

    /**
     * Order matters: the current edits are saved, the cache is cleared, the file is written again
     * with the flag true, and only then is the process killed.
     */
    final void saveAndRestart() {
        saveTranslations();
        StringResources.clearCache(this);
        store.writeLocaleFile(language, true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    final void resetAndRestart() {
        StringResources.clearCache(this);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Saves first so the attached files include the latest edits. One locale uses ACTION_SEND with
     * a single Uri in EXTRA_STREAM; any other count, including zero, uses ACTION_SEND_MULTIPLE
     * with a Uri list, as each action expects.
     */
    void sendTranslationMail(final List locales) {
        saveTranslations();

        final Intent sendIntent = new Intent();
        if (locales.size() == 1) {
            sendIntent.setAction(Intent.ACTION_SEND);
        } else {
            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        }
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.dev_email)});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, buildMailSubject(locales));
        sendIntent.putExtra(Intent.EXTRA_TEXT, buildMailBody(locales));
        sendIntent.setType("text/plain");
        if (locales.size() == 1) {
            final Uri translationUri = store.getLocaleUri((String) locales.get(0));
            System.out.println("Attach " + translationUri);
            sendIntent.putExtra(Intent.EXTRA_STREAM, translationUri);
        } else {
            final ArrayList<Uri> translationUris = new ArrayList();
            for (int i = 0; i < locales.size(); i++) {
                final Uri translationUri = store.getLocaleUri((String) locales
                        .get(i));
                translationUris.add(translationUri);
            }
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                    translationUris);
        }
        try {
            // A chooser is started with request code 200; if starting it throws, a warning is
            // logged and a toast is shown, and the activity stays open.
            startActivityForResult(Intent.createChooser(sendIntent, null),
                    200);
        } catch (Exception e) {
            Log.w("TranslationListActiviyt", "sendMail()", e);
            showMessage(R.string.cant_send_mail_on_this_phone, false);
        }
    }

    /**
     * Joins the codes with ", " between them, so ["de", "fr"] with a default locale of en_US gives
     * "[App] Translation Request (Language: de, fr / en_US)", with the app name resource in place
     * of App. A null list gives a null subject.
     */
    private String buildMailSubject(final List languages) {
        if (languages != null) {
            final StringBuilder strLang = new StringBuilder();
            for (final String lang : (List<String>) languages) {
                strLang.append(lang);
                if (!lang.equals(languages.get(languages.size() - 1))) {
                    strLang.append(", ");
                }
            }
            final Locale currentLocale = Locale.getDefault();
            return "[" + getString(R.string.auto_app_name)
                    + "] Translation Request (Language: " + strLang.toString() + " / "
                    + currentLocale + ")";
        }
        return null;
    }

    /**
     * Returns null when the app's own package info cannot be read. Otherwise it builds four lines:
     * app name and version, the English name of the editing language under the label "System
     * Locale" (for "de", "German"), the joined codes, and a placeholder line for the sender's
     * name.
     */
    private String buildMailBody(final List languages) {

        PackageInfo packageInfo = null;
        final PackageManager packageManager = getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TranslationListActiviyt", " Error on getting mail content : ", e);
            return null;
        }
        final StringBuilder strLang = new StringBuilder();
        for (final String lang : (List<String>) languages) {
            strLang.append(lang);
            if (!lang.equals(languages.get(languages.size() - 1))) {
                strLang.append(", ");
            }
        }

        final String version = packageInfo.versionName;

        final String appVersion = "Application : " + getString(R.string.auto_app_name) + "/" + version + " \n";
        final String locale = "System Locale : "
                + new Locale(language).getDisplayLanguage(Locale.US) + " \n";
        final String translatedLanguage = "Supporting Languages : " + strLang + " \n";
        final String contributor = "Supporter Name : <YOUR NAME HERE. Will be displayed in about page> \n";
        final StringBuilder content = new StringBuilder();
        content.append(appVersion);
        content.append(locale);
        content.append(translatedLanguage);
        content.append(contributor);
        return content.toString();
    }

    /**
     * Excluded languages get a message instead of the dialog. For "de" the prompt is formatted
     * with "German" and "strings_de"; OK deletes through DeleteTranslationsListener, and cancel
     * has no listener, so it just closes the dialog.
     */
    private void confirmDeleteTranslations() {
        if (!isAllowedLanguage(language)) {
            showMessage(R.string.msg_please_try_again_later_no_translation, false);
        } else {
            final String prompt_delete_translations = getResources().getString(R.string.prompt_delete_translations);
            final String displayLanguage = new Locale(language).getDisplayLanguage(Locale.US);
            final String languageResourceName = "strings_" + language;
            final String message = String.format(prompt_delete_translations, new Object[]{displayLanguage, languageResourceName});

            new AlertDialog.Builder(this).setMessage(message).setPositiveButton(
                    android.R.string.ok, new DeleteTranslationsListener(this, store)).setNegativeButton(
                    android.R.string.cancel, null).create().show();
        }
    }

    /**
     * Shows a long toast; with shouldFinish true it also closes the activity, as saveTranslations
     * does on a write error.
     */
    final void showMessage(final int resId, final boolean shouldFinish) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
        if (shouldFinish) {
            finish();
        }
    }

    /**
     * Reads "current_language" from the "translation_support" preferences, defaulting to the
     * system language; returns the empty string only if the preferences object is null.
     */
    public static String getCurrentLanguage(final Context context) {
        String currentLanguage = "";
        final SharedPreferences prefs = context.getSharedPreferences("translation_support", Context.MODE_PRIVATE);
        if (prefs == null) {
            currentLanguage = "";
        } else {
            currentLanguage = prefs.getString("current_language", Locale.getDefault().getLanguage());
        }
        return currentLanguage;
    }

    private void confirmSendMail() {
        final String prompt_send_translations = getResources().getString(R.string.prompt_send_translations);
        final String displayLanguage = new Locale(language).getDisplayLanguage(Locale.US);
        final String languageResourceName = "strings_" + language;
        final String message = String.format(prompt_send_translations, new Object[]{displayLanguage, languageResourceName});

        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(
                android.R.string.ok, new SendTranslationListener(this)).setNegativeButton(
                android.R.string.cancel, null).create().show();
    }

    /**
     * List row clicks reach this method through LocaleCallback and open or update the editor.
     */
    @Override
    public void updateString(final StringRes stringRes) {
        openEditor(stringRes);
    }

    /**
     * Every pause writes the current language's file, so edits are stored whenever the screen is
     * left.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveTranslations();
    }

    /**
     * Switches the editing language and reloads the store for it; a failure keeps the new
     * language, shows a toast and logs, without finishing.
     */
    @Override
    public void setLocale(final String locale) {
        language = locale;
        try {
            store.loadLocale(language, false);
        } catch (Exception e) {
            showMessage(R.string.error_loading_translation, false);
            Log.e("TranslationListActiviyt", "Failed to load string messages.", e);
        }
    }

    /**
     * Removes the editor only in two-pane mode; in single-pane mode this method does nothing.
     */
    public void hideEditor() {
        if (twoPane) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final StringEditFragment stringFragment = (StringEditFragment) fragmentManager.findFragmentByTag("Edit");
            if (stringFragment != null) {
                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(stringFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.commit();
            }
        }
    }

}
