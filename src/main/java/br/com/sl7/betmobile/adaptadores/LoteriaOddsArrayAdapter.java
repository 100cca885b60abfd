/*
 * Lists lottery odds in a spinner-style dropdown, each row the platform's simple dropdown layout
 * showing the item's toString(). The list given to the constructor is stored as is, so addItem
 * also grows the caller's list, and changes the caller makes show after the next notify.
 */
package br.com.sl7.betmobile.adaptadores;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.sl7.betmobile.entidades.LoteriaOdds;

import java.util.ArrayList;

public class LoteriaOddsArrayAdapter extends BaseAdapter{
	private ArrayList<LoteriaOdds> mData;
	
	private Activity activity;
	
	public LoteriaOddsArrayAdapter(Activity act, ArrayList<LoteriaOdds> lista){
		// Stores the caller's list reference; no copy is made.
		mData = lista;
		activity = act;
	}
	
	/**
	 * Skips an item whose Id is already present, and notifies only on a real insertion.
	 */
	public void addItem(final LoteriaOdds item) {
        LoteriaOdds it = this.getItemById(item.Id);
        if(it == null){
            mData.add(item);
            notifyDataSetChanged();
        }
    }
	
	public LoteriaOdds getItemById(int id){
		for (LoteriaOdds e : mData) {
			if(e.Id == id){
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
	public LoteriaOdds getItem(int i) {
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
		
		LoteriaOdds item = mData.get(position);
		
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
