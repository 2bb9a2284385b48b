/*
 * Edits one string's translation: a StringRes from the fragment arguments is shown with its name,
 * source text and current translation, and each change to the text field is written back through
 * the activity's saveString. The language is taken from the activity at attach time and decides
 * whether the field is editable. Detaching saves once more.
 */
package com.prinedex.l10n;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class StringEditFragment extends Fragment {
	private String language;
	private StringRes stringRes;

	private TextView titleView;
	private TextView sourceView;
	private EditText editText;

	@Override
	public View onCreateView(LayoutInflater layoutInflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		final View view = layoutInflater.inflate(R.layout.string_edit, container,
				false);

		if (savedInstanceState != null) {
			stringRes = savedInstanceState.getParcelable("INTENT_EXTRA_STRING_RES");
		}

		titleView = (TextView) view.findViewById(R.id.edit_locale);
		sourceView = (TextView) view.findViewById(R.id.edit_source);

		this.editText = (EditText) view.findViewById(R.id.edit);
		// Editing is disabled for excluded languages
		if (!L10NResourceActivity.isAllowedLanguage(language)) {
			editText.setRawInputType(InputType.TYPE_NULL);
			editText.setEnabled(false);
		}
		// The watcher is added before onViewCreated calls showString, so showing a string already
		// triggers a save.
		this.editText.addTextChangedListener(new EditTextWatcher(this));
		return view;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		if ((activity != null) && ((activity instanceof L10NResourceActivity))) {
			L10NResourceActivity l10nResourceActivity = (L10NResourceActivity) activity;
			language = l10nResourceActivity.getLanguage();
		}
	}

	/**
	 * Text equal to the base text counts as untranslated: with base "OK" and typed "OK" the
	 * translation becomes "", while "Okay" is kept.
	 */
	final void saveEdit() {
		final String base = stringRes.getBaseText();

		final String text = editText.getText().toString();

		stringRes.setTranslation(text);
		if (text.equals(base)) {
			stringRes.setTranslation("");
		}

		final FragmentActivity activity = getActivity();
		if (activity instanceof L10NResourceActivity) {
			((L10NResourceActivity) activity).saveString(stringRes);
		}
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		final Bundle args = getArguments();
		// The arguments replace any value read from saved state in onCreateView.
		stringRes = args.getParcelable("INTENT_EXTRA_STRING_RES");
		if (stringRes != null) {
			showString(stringRes);
		}
	}

	public void showString(final StringRes stringRes) {
		// stringRes is replaced before setText, because setText fires the watcher and saveEdit
		// must write into the new string.
		this.stringRes = stringRes;
		titleView.setText(stringRes.getName());
		sourceView.setText(stringRes.getSourceText());

		String translation = null;
		// Shows the translation, else the base text; the keyboard opens only when both are empty.
		if (stringRes.getTranslation() != null && stringRes.getTranslation().length() > 0) {
			translation = stringRes.getTranslation();
		} else if (stringRes.getBaseText() != null && stringRes.getBaseText().length() > 0) {
			translation = stringRes.getBaseText();
		}
		editText.setText(translation);

		if (translation == null || translation.length() == 0) {
			editText.requestFocus();
			final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(editText, 0);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		saveEdit();
	}
}
