/*
 * Lists games as result rows showing date and time, home team, both scores and away team. Games
 * are appended by addItem with no duplicate check, and each call notifies the view. Rows reuse a
 * holder kept in the view tag, and their background alternates with position.
 */
package br.com.sl7.betmobile.adaptadores;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.sl7.betmobile.R;
import br.com.sl7.betmobile.entidades.CampJogos;

import java.util.ArrayList;

public class ResultadosArrayAdapter extends BaseAdapter {
    private ArrayList<CampJogos> mData = new ArrayList<CampJogos>();

    private Activity activity;

    public ResultadosArrayAdapter(Activity act) {
	activity = act;
    }

    public void addItem(final CampJogos item) {
	// No check against items already listed, so adding the same game twice shows it twice.
	mData.add(item);
	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
	return mData.size();
    }

    @Override
    public CampJogos getItem(int i) {
	return mData.get(i);
    }

    @Override
    public long getItemId(int position) {
	// Ids are plain positions, so they shift if the list changes.
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	View row;
	CampJogos item = mData.get(position);
	
	ViewHolder holder;

	// A new row gets a holder with every cell, including the row layout, found once. Recycled rows
	// skip findViewById and must have every field reset below.
	if (convertView == null) {
	    holder = new ViewHolder();
	    LayoutInflater inflater = activity.getLayoutInflater();
	    row = inflater.inflate(R.layout.resultados_row, null);
	    holder.txtData = (TextView) row.findViewById(R.id.txtResultadosRowData);
	    holder.txtCasa = (TextView) row.findViewById(R.id.txtResultadosRowCasa);
	    holder.txtPlacarC = (TextView) row.findViewById(R.id.txtResultadosRowPlacarC);
	    holder.txtPlacarF = (TextView) row.findViewById(R.id.txtResultadosRowPlacarF);
	    holder.txtFora = (TextView) row.findViewById(R.id.txtResultadosRowFora);
	    holder.layRow = (LinearLayout) row.findViewById(R.id.layResultadosRow);
	    row.setTag(holder);
	} else {
	    holder = (ViewHolder) convertView.getTag();
	    row = convertView;
	}

	// The date and time text comes from the game's own getDtHr.
	holder.txtData.setText(item.getDtHr());
	holder.txtCasa.setText(item.Casa_Time);
	holder.txtPlacarC.setText(item.Placar_C_Str);
	holder.txtPlacarF.setText(item.Placar_F_Str);
	holder.txtFora.setText(item.Visit_Time);
	
	// Even positions get light gray and odd ones white, e.g. rows 0 and 2 are gray and row 1 is
	// white. Both branches set a color because a recycled row keeps its old one.
	if(position % 2 == 0){
		holder.layRow.setBackgroundColor(Color.parseColor("#D3D3D3"));
	}else{
		holder.layRow.setBackgroundColor(Color.WHITE);
	}
	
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
    
    private class ViewHolder{
    	TextView txtData;
    	TextView txtCasa;
    	TextView txtPlacarC;
    	TextView txtPlacarF;
    	TextView txtFora;
    	LinearLayout layRow;
    }
}
