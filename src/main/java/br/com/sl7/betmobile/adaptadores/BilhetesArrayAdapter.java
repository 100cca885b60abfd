/*
 * Shows one list row per ticket from the caixa_row layout, with no status coloring. addItem
 * appends and refreshes the list. getView inflates a row or reuses a recycled one through the
 * holder in its tag, then fills the code, client, game count, stake, prize and status text.
 */
package br.com.sl7.betmobile.adaptadores;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.sl7.betmobile.R;
import br.com.sl7.betmobile.entidades.Bilhetes;
import br.com.sl7.betmobile.util.funcoes;

import java.util.ArrayList;

public class BilhetesArrayAdapter extends BaseAdapter{

	private ArrayList<Bilhetes> mData = new ArrayList<Bilhetes>();

	private Activity activity;

	/***********  CONSTRUCTOR  ***********/
	public BilhetesArrayAdapter(Activity a) {
		activity = a;
	}
	

	/**
	 * No header rows exist, so a position is already the ticket index.
	 */
	public int getPosition(int p) {
		return p;
		
	}
	
	public void addItem(final Bilhetes item) {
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
	public Bilhetes getItem(int position) {
		return mData.get(position);
	}

	/**
	 * Ids are list positions.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		Bilhetes item = mData.get(position);

		// Lookups run only when a row is inflated; reused rows get the holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			rowView = activity.getLayoutInflater().inflate(R.layout.caixa_row, null);

			holder.txtCodigo = (TextView) rowView.findViewById(R.id.txtCaixaRowCodigo);
			holder.txtCliente = (TextView) rowView.findViewById(R.id.txtCaixaRowCliente);
			holder.txtNJogos = (TextView) rowView.findViewById(R.id.txtCaixaRowNJogos);
			holder.txtVlAposta = (TextView) rowView.findViewById(R.id.txtCaixaRowVlAposta);
			holder.txtVlPremio = (TextView) rowView.findViewById(R.id.txtCaixaRowVlPremio);
			holder.txtStatus = (TextView) rowView.findViewById(R.id.txtCaixaRowStatus);
			
			rowView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each field is always set, to empty text when the value is empty, so a recycled row
		// carries nothing over from its previous ticket.
		if (item.codigoFormatado.isEmpty()){
			holder.txtCodigo.setText("");
		}else{
			holder.txtCodigo.setText(item.codigoFormatado);
		}
		
		if (item.cliente.isEmpty()){
			holder.txtCliente.setText("");
		}else{
			holder.txtCliente.setText(item.cliente);
		}
		
		// A zero count, stake or prize shows as blank rather than "0" or a formatted zero.
		if (item.StoredNJogos == 0){
			holder.txtNJogos.setText("");
		}else{
			holder.txtNJogos.setText(String.valueOf(item.StoredNJogos));
		}
		
		if (item.vlAposta == 0){
			holder.txtVlAposta.setText("");
		}else{
			holder.txtVlAposta.setText(funcoes.formatoMoeda(item.vlAposta));
		}
		
		if (item.StoredVlPremio == 0){
			holder.txtVlPremio.setText("");
		}else{
			holder.txtVlPremio.setText(funcoes.formatoMoeda(item.StoredVlPremio));
		}

		if (item.statusCalc.isEmpty()){
			holder.txtStatus.setText("");
		}else{
			holder.txtStatus.setText(item.statusCalc);
		}
		
		return rowView;
	}

	/***********  VIEWHOLDER INNER CLASS  ***********/
	private class ViewHolder {
		TextView txtCodigo;
		TextView txtCliente;
		TextView txtNJogos;
		TextView txtVlAposta;
		TextView txtVlPremio;
		TextView txtStatus;
	}


}
