/*
 * Lists lottery draws in a spinner-style dropdown. The draws are kept in a list owned by the
 * adapter, and each row is the platform's simple dropdown layout showing the item's toString().
 * The Activity passed in supplies the inflater for new rows.
 */
package br.com.sl7.betmobile.adaptadores;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.sl7.betmobile.entidades.LoteriaSorteios;

import java.util.ArrayList;

public class LoteriaSorteiosArrayAdapter extends BaseAdapter{
	
	private ArrayList<LoteriaSorteios> mData = new ArrayList<LoteriaSorteios>();
	
	private Activity activity;
	
	public LoteriaSorteiosArrayAdapter(Activity act){
		activity = act;
	}
	
	/**
	 * Deduplicates by Sort_Id using a linear scan. A draw whose Sort_Id already exists is dropped
	 * without notifying.
	 */
	public void addItem(final LoteriaSorteios item) {
        LoteriaSorteios it = this.getItemById(item.Sort_Id);
        if(it == null){
            mData.add(item);
            notifyDataSetChanged();
        }
    }
	
	public LoteriaSorteios getItemById(int id){
		for (LoteriaSorteios e : mData) {
			if(e.Sort_Id == id){
				return e;
			}
		}
		return null;
	}
	
	public int getPosition(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public LoteriaSorteios getItem(int i) {
		return mData.get(i);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across insertions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		}
		else {
			row = convertView;
		}
		
		LoteriaSorteios item = mData.get(position);
		
		// The cast works because the dropdown layout's root view is itself a TextView.
		TextView txt = (TextView) row;
		txt.setText(item.toString());
	  
		return row;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
}
