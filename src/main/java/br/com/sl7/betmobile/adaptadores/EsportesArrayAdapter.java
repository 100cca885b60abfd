/*
 * Supplies sports to a spinner-style list. Items are added one at a time, and an item whose Id is
 * already present is ignored. Each row is the platform's simple dropdown layout showing the item's
 * toString(), inflated through the Activity given to the constructor.
 */
package br.com.sl7.betmobile.adaptadores;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.sl7.betmobile.entidades.Esportes;

import java.util.ArrayList;

public class EsportesArrayAdapter extends BaseAdapter {

	private ArrayList<Esportes> mData = new ArrayList<Esportes>();

	private Activity activity;

	public EsportesArrayAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Adds the item only if no entry has the same Id. The linear scan makes each add O(n), and the
	 * view is notified only when the list actually grows.
	 */
	public void addItem(final Esportes item) {
		Esportes it = this.getItemById(item.Id);
		if (it == null) {
			mData.add(item);
			notifyDataSetChanged();
		}
	}

	public Esportes getItemById(int id) {
		for (Esportes e : mData) {
			if (e.Id == id) {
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
	public Esportes getItem(int i) {
		return mData.get(i);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow an item if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(android.R.layout.simple_spinner_dropdown_item,
					parent, false);
		}

		Esportes item = mData.get(position);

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
