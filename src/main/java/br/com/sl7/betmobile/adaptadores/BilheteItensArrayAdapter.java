/*
 * Fills one list row per ticket item from the bilhete_item_row layout, with all rows of a single
 * type. Items are appended with addItem, which refreshes the list. getView inflates or recycles a
 * row, sets the description, winner, rate, date and situation text, and shades even and odd
 * positions differently.
 */
package br.com.sl7.betmobile.adaptadores;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.sl7.betmobile.R;
import br.com.sl7.betmobile.entidades.BilheteItem;
import br.com.sl7.betmobile.util.funcoes;

import java.util.ArrayList;

public class BilheteItensArrayAdapter extends BaseAdapter {

	private ArrayList<BilheteItem> mData = new ArrayList<BilheteItem>();

	private Activity activity;

	/***********  CONSTRUCTOR  ***********/
	public BilheteItensArrayAdapter(Activity a) {
		activity = a;
	}

	/**
	 * There are no header rows here, so a list position is already the item index.
	 */
	public int getPosition(int p){
		return p;
	}
	
	public void addItem(final BilheteItem item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	public int getItemViewType(int position) {
		return 0;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public int getCount() {
		return mData.size();
	}

	@Override
	public BilheteItem getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		BilheteItem item = mData.get(position);

		if (convertView == null) {
			holder = new ViewHolder();

			rowView = activity.getLayoutInflater().inflate(R.layout.bilhete_item_row, null);

			// BilheteItem
			holder.txtDesc = (TextView) rowView.findViewById(R.id.txtBilheteRowDesc);
			holder.txtVencedor = (TextView) rowView.findViewById(R.id.txtBilheteRowVencedor);
			holder.txtTaxa = (TextView) rowView.findViewById(R.id.txtBilheteRowTaxa);
			holder.txtData = (TextView) rowView.findViewById(R.id.txtBilheteRowData);
			holder.txtSituacao = (TextView) rowView.findViewById(R.id.txtBilheteRowSituacao);
			
			holder.layRow = (LinearLayout) rowView.findViewById(R.id.layBilheteItemRow);
			holder.layRowData = (LinearLayout) rowView.findViewById(R.id.layBilheteItemRowData);

			rowView.setTag(holder);
			
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The sport is appended in parentheses with no space, so "A x B" and "Futebol" give "A x
		// B(Futebol)".
		if (item.Esporte.isEmpty()) { 
			holder.txtDesc.setText(item.Desc_Jogo);
		}else{
			holder.txtDesc.setText(item.Desc_Jogo+"("+item.Esporte+")");
		}
		
		holder.txtVencedor.setText("Vencedor: "+item.Desc_Campo);
		holder.txtTaxa.setText(funcoes.formatoValor(item.Taxa));
		
		// Visibility is set in both branches because a recycled row may still have the date block
		// hidden or shown from its previous item.
		if (item.DtHr.isEmpty()) { 
			holder.layRowData.setVisibility(View.GONE);
		}else{
			holder.layRowData.setVisibility(View.VISIBLE);
			holder.txtData.setText(item.DtHr);
			// A score, when present, follows the situation after " - ".
			if(item.Placar.isEmpty()){
				holder.txtSituacao.setText(item.SitCalc);
			}else{
				holder.txtSituacao.setText(item.SitCalc+" - "+item.Placar);
			}
		}
		
		// Both branches set a color, so a recycled row never keeps the shade of its old position;
		// even positions get #D3D3D3 and odd ones get white.
		if ((position % 2) == 0) {
			// linhas alternadas
			holder.layRow.setBackgroundColor (Color.parseColor("#D3D3D3"));
		}
		else {
			holder.layRow.setBackgroundColor(Color.WHITE);
		}
		
		return rowView;
	}

	/***********  VIEWHOLDER INNER CLASS  ***********/
	private class ViewHolder {
		TextView txtDesc;
		TextView txtVencedor;
		TextView txtTaxa;
		TextView txtData;
		TextView txtSituacao;
		
		LinearLayout layRow;
		LinearLayout layRowData;
	}
	
}
