/*
 * Binds the owner fragment's strings list to list rows. Count and items are read straight from
 * owner.strings, and the row id is simply the position. Each row shows the resource name and its
 * text, plus either the translation or, when that is null or empty, the hint. Rows alternate dark
 * gray and black.
 */
package com.prinedex.l10n;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class StringResAdapter extends BaseAdapter {
	final TranslationListFragment owner;
	
	private LayoutInflater	inflater;
	
	public StringResAdapter(TranslationListFragment owner) {
		this.owner = owner;
		inflater = (LayoutInflater)owner.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return owner.strings.size();
	}

	@Override
	public Object getItem(int position) {
		return owner.strings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list supplies one; a new row is inflated only
        // otherwise.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.string_list_row, null);
        }
        
        StringRes item = (StringRes)getItem(position);
        if (item != null) {
        	View indicator = convertView.findViewById(R.id.indicator);
        	
        	if ((position % 2) == 0) {
        		convertView.setBackgroundColor(Color.DKGRAY);
        	} else {
        		convertView.setBackgroundColor(Color.BLACK);
        	}
        	
    		TextView stringId    	= (TextView)convertView.findViewById(R.id.string_id);
    		TextView originalText 	= (TextView)convertView.findViewById(R.id.original_text);
    		TextView translation    = (TextView)convertView.findViewById(R.id.translation);
    		stringId.setText(item.getName());
	        originalText.setText(item.getText());
	        if (item.getTranslation() != null && item.getTranslation().length() > 0) {
	        	translation.setText(item.getTranslation());
	        } else {
	        	// The text is cleared explicitly because a recycled row may still show an earlier
	        	// item's translation.
	        	translation.setText(null);
	        	translation.setHint(item.getHint());
	        }
	        // The pattern \\s* matches an empty or all-whitespace string. So a translation of only
	        // spaces is shown as text above but still gets the gray indicator, and only a
	        // translation with a visible character turns it light green.
	        if (item.getTranslation() != null && !item.getTranslation().matches("\\s*")) {
	        	indicator.setBackgroundColor(owner.getResources().getColor(R.color.lightgreen));
	        } else {
	        	indicator.setBackgroundColor(Color.GRAY);
	        }
        }
        return convertView;
	}

}
