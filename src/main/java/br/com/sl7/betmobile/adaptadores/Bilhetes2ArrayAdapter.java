/*
 * Shows one list row per ticket from the caixa2_row layout and colors the whole row by the
 * ticket's status code. addItem appends and refreshes the list. getView inflates a row once and
 * then reuses it through the holder in its tag; it sets the text color of all six fields, then
 * fills the code, client, game count, stake, prize and status text. Zero numbers and empty strings
 * are shown as blank text.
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

public class Bilhetes2ArrayAdapter extends BaseAdapter{

	/**
	 * Tickets in display order; a list position indexes straight into it.
	 */
	private ArrayList<Bilhetes> mData = new ArrayList<Bilhetes>();

	private Activity activity;

	/***********  CONSTRUCTOR  ***********/
	public Bilhetes2ArrayAdapter(Activity a) {
		activity = a;
	}
	

	/**
	 * Every row is a ticket, so the position needs no adjusting.
	 */
	public int getPosition(int p) {
		return p;
		
	}
	
	public void addItem(final Bilhetes item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	/**
	 * There is a single row type, so any recycled view handed to getView has the caixa2_row layout
	 * and a holder in its tag.
	 */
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

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		Bilhetes item = mData.get(position);

		// Field lookups happen only when a new row is inflated; the holder saved in the tag spares
		// them when the row is reused.
		if (convertView == null) {
			holder = new ViewHolder();

			rowView = activity.getLayoutInflater().inflate(R.layout.caixa2_row, null);

			holder.txtCodigo = (TextView) rowView.findViewById(R.id.txtCodigo);
			holder.txtCliente = (TextView) rowView.findViewById(R.id.txtCliente);
			holder.txtNJogos = (TextView) rowView.findViewById(R.id.txtNJogos);
			holder.txtVlAposta = (TextView) rowView.findViewById(R.id.txtVlAposta);
			holder.txtVlPremio = (TextView) rowView.findViewById(R.id.txtVlPremio);
			holder.txtStatus = (TextView) rowView.findViewById(R.id.txtStatus);
			
			rowView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Status 2 gives cinza, 6 gives vermelho, 5 gives verde, and any other value gives preto.
		// Every branch sets all six fields, so a recycled row never keeps the color of the ticket
		// it showed before.
		if (item.status == 2){
			holder.txtCodigo.setTextColor(activity.getResources().getColor(R.color.cinza));
			holder.txtCliente.setTextColor(activity.getResources().getColor(R.color.cinza));
			holder.txtNJogos.setTextColor(activity.getResources().getColor(R.color.cinza));
			holder.txtVlAposta.setTextColor(activity.getResources().getColor(R.color.cinza));
			holder.txtVlPremio.setTextColor(activity.getResources().getColor(R.color.cinza));
			holder.txtStatus.setTextColor(activity.getResources().getColor(R.color.cinza));
			
		}else if(item.status == 6){
			holder.txtCodigo.setTextColor(activity.getResources().getColor(R.color.vermelho));
			holder.txtCliente.setTextColor(activity.getResources().getColor(R.color.vermelho));
			holder.txtNJogos.setTextColor(activity.getResources().getColor(R.color.vermelho));
			holder.txtVlAposta.setTextColor(activity.getResources().getColor(R.color.vermelho));
			holder.txtVlPremio.setTextColor(activity.getResources().getColor(R.color.vermelho));
			holder.txtStatus.setTextColor(activity.getResources().getColor(R.color.vermelho));
			
		}else if (item.status == 5){
			holder.txtCodigo.setTextColor(activity.getResources().getColor(R.color.verde));
			holder.txtCliente.setTextColor(activity.getResources().getColor(R.color.verde));
			holder.txtNJogos.setTextColor(activity.getResources().getColor(R.color.verde));
			holder.txtVlAposta.setTextColor(activity.getResources().getColor(R.color.verde));
			holder.txtVlPremio.setTextColor(activity.getResources().getColor(R.color.verde));
			holder.txtStatus.setTextColor(activity.getResources().getColor(R.color.verde));
			
		}else{
			holder.txtCodigo.setTextColor(activity.getResources().getColor(R.color.preto));
			holder.txtCliente.setTextColor(activity.getResources().getColor(R.color.preto));
			holder.txtNJogos.setTextColor(activity.getResources().getColor(R.color.preto));
			holder.txtVlAposta.setTextColor(activity.getResources().getColor(R.color.preto));
			holder.txtVlPremio.setTextColor(activity.getResources().getColor(R.color.preto));
			holder.txtStatus.setTextColor(activity.getResources().getColor(R.color.preto));
			
		}
		
		// Setting empty text instead of skipping the call clears whatever a recycled row showed
		// before.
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
		
		// A count of 0 shows as empty text rather than "0"; the stake and prize below follow the
		// same rule, with 0 as the blank case.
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

		// The status text is statusCalc as given; the numeric status above only picks the color.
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
