/*
 * Shows a fixed array of strings in a grid, one TextView cell per entry. Positions found in the
 * shared variaveis.Lista are drawn gray as selected, and the rest get a light gray. The context
 * must be an Activity, because it is cast to one to reach its inflater.
 */
package br.com.sl7.betmobile.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.sl7.betmobile.R;
import br.com.sl7.betmobile.util.variaveis;

public class GridViewAdapter extends BaseAdapter {

	private String[] lista;

	private Context ctx;

	public GridViewAdapter(Context aContext, String[] aLista) {
		ctx = aContext;
		lista = aLista;
	}

	@Override
	public int getCount() {
        return lista.length;
	}

	@Override
	public Object getItem(int position) {
		return lista[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder viewHolder = null;
		
		String text = lista[position];

		if (convertView == null) {
            viewHolder = new ViewHolder();
            view = ((Activity) ctx).getLayoutInflater().inflate(R.layout.grid_view_item, null);
            viewHolder.textItem = (TextView) view.findViewById(R.id.textItem);
            // Padding and centering are set only when the cell is created, and setPadding works in
            // pixels.
            viewHolder.textItem.setPadding(20, 20, 20, 20);
            viewHolder.textItem.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
		
		viewHolder.textItem.setText(text);
		
		// The int position is boxed here, so Lista must hold Integer positions for indexOf to
		// match. Both branches set a color because cells are recycled.
		if(variaveis.Lista.indexOf(position) >= 0){
			viewHolder.textItem.setBackgroundColor(Color.GRAY);
		}else{
			viewHolder.textItem.setBackgroundColor(Color.parseColor("#FFF0F0F0"));
		}
		
		return view;
	}
	
	private class ViewHolder{
		TextView textItem;
	}

}
