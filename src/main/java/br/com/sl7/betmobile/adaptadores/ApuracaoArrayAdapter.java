/*
 * Feeds an Android list with two kinds of rows, plain rows and section headers, kept together in
 * one list in display order. Callers append with addItem or addSectionHeaderItem. The header call
 * also records the new row's index in a sorted set, and getItemViewType reads that set so the list
 * inflates either the header layout or the row layout for each position. getView reuses recycled
 * views through a holder kept in the view's tag and fills nine text fields, choosing the text by
 * whether the item's Login is empty rather than by view type.
 */
package br.com.sl7.betmobile.adaptadores;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.sl7.betmobile.R;
import br.com.sl7.betmobile.entidades.Apuracao;
import br.com.sl7.betmobile.util.funcoes;

import java.util.ArrayList;
import java.util.TreeSet;

public class ApuracaoArrayAdapter extends BaseAdapter {

	/**
	 * Every row, header or not, in the order it is shown; a list position indexes straight into
	 * it.
	 */
	private ArrayList<Apuracao> mData = new ArrayList<Apuracao>();
	/**
	 * Indexes into mData of the header rows; because the set is sorted, getPosition can count the
	 * headers before a position with headSet.
	 */
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

	private Activity activity;

	public static final int TYPE_ITEM = 0;
	public static final int TYPE_SEPARATOR = 1;

	/***********  CONSTRUCTOR  ***********/
	public ApuracaoArrayAdapter(Activity a) {
		activity = a;
		
	}

	/**
	 * Subtracts the number of headers at indexes strictly below p: with headers at 0 and 4, p = 6
	 * gives 6 - 2 = 4. A header position counts only the headers before it, so p = 4 gives 3.
	 */
	public int getPosition(int p){
		return p-sectionHeader.headSet(p).size();
	}
	
	public void addItem(final Apuracao item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	public void addSectionHeaderItem(final Apuracao item) {
		mData.add(item);
		// The index is taken after the add, so it points at the slot just filled; it stays correct
		// because rows are only ever appended.
		sectionHeader.add(mData.size() - 1);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType can return, since the list keeps a
		// recycled-view pool per type and so hands getView a convertView with the same layout as
		// the position requested.
		return 2;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Apuracao getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		Apuracao item = mData.get(position);

		// Text views are looked up once per inflated view; later calls on a recycled view take the
		// holder back from its tag.
		if (convertView == null) {
			holder = new ViewHolder();

			int type = getItemViewType(position);
			LayoutInflater inflater = activity.getLayoutInflater();

			switch (type) {
			case TYPE_ITEM:
				rowView = inflater.inflate(R.layout.apuracao_row, null);

				holder.txtCod = (TextView) rowView.findViewById(R.id.layApuraRow_Cod);
				holder.txtCambista = (TextView) rowView.findViewById(R.id.layApuraRow_Cambista);
				holder.txtQtdBilhetes = (TextView) rowView.findViewById(R.id.layApuraRow_QtdBilhetes);
				holder.txtVlAposta = (TextView) rowView.findViewById(R.id.layApuraRow_VlAposta);
				holder.txtVlPago = (TextView) rowView.findViewById(R.id.layApuraRow_VlPago);
				holder.txtVlComCamb = (TextView) rowView.findViewById(R.id.layApuraRow_VlComCamb);
				holder.txtVlLiqCamb = (TextView) rowView.findViewById(R.id.layApuraRow_VlLiqCamb);
				holder.txtVlComSuperv = (TextView) rowView.findViewById(R.id.layApuraRow_VlComSuperv);
				holder.txtVlLiq = (TextView) rowView.findViewById(R.id.layApuraRow_VlLiq);
				break;

			case TYPE_SEPARATOR:
				rowView = inflater.inflate(R.layout.apuracao_header, null);

				holder.txtCod = (TextView) rowView.findViewById(R.id.layApuraHeader_Cod);
				holder.txtCambista = (TextView) rowView.findViewById(R.id.layApuraHeader_Cambista);
				holder.txtQtdBilhetes = (TextView) rowView.findViewById(R.id.layApuraHeader_QtdBilhetes);
				holder.txtVlAposta = (TextView) rowView.findViewById(R.id.layApuraHeader_VlAposta);
				holder.txtVlPago = (TextView) rowView.findViewById(R.id.layApuraHeader_VlPago);
				holder.txtVlComCamb = (TextView) rowView.findViewById(R.id.layApuraHeader_VlComCamb);
				holder.txtVlLiqCamb = (TextView) rowView.findViewById(R.id.layApuraHeader_VlLiqCamb);
				holder.txtVlComSuperv = (TextView) rowView.findViewById(R.id.layApuraHeader_VlComSuperv);
				holder.txtVlLiq = (TextView) rowView.findViewById(R.id.layApuraHeader_VlLiq);
				break;
			}
			
			rowView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An empty Login marks a supervisor summary: the code column shows a label and the name
		// column shows the supervisor name. Otherwise the row shows the user code and login. Each
		// setText sits in its own try, so one failing field leaves the rest filled.
		if (!item.Login.isEmpty()){
			try {
				holder.txtCod.setText(String.valueOf(item.Us_Cad));
			}catch(Exception ex){}
			
			try {
				holder.txtCambista.setText(item.Login);
			}catch(Exception ex){}
					
			try {
				holder.txtQtdBilhetes.setText(String.valueOf(item.Qtd_Apostas));
			}catch(Exception ex){}
			
			try {
				holder.txtVlAposta.setText(funcoes.formatoMoeda(item.Vl_Aposta));
			}catch(Exception ex){}
			
			try {
				holder.txtVlPago.setText(funcoes.formatoMoeda(item.Vl_Pago));
			}catch(Exception ex){}
			
			try {
				holder.txtVlComCamb.setText(funcoes.formatoMoeda(item.Vl_Comissao_User));
			}catch(Exception ex){}
			
			try {
				holder.txtVlLiqCamb.setText(funcoes.formatoMoeda(item.getVl_LiqCamb()));
			}catch(Exception ex){}
			
			try {
				holder.txtVlComSuperv.setText(funcoes.formatoMoeda(item.Vl_Comissao_Superv));
			}catch(Exception ex){}
			
			try {
				holder.txtVlLiq.setText(funcoes.formatoMoeda(item.getVl_Liq()));
			}catch(Exception ex){}

			// Both tags carry the code and login joined by a semicolon; for example, Us_Cad 12
			// with Login abc gives "12;abc".
			holder.txtCod.setTag(item.Us_Cad+";"+item.Login);
			holder.txtCambista.setTag(item.Us_Cad+";"+item.Login);
			
		}
		else {
			
			try {
				holder.txtCod.setText("Supervisor: ");
			}catch(Exception ex){}
			
			try {
				holder.txtCambista.setText(item.Supervisor_Nome);
			}catch(Exception ex){}
					
			try {
				holder.txtQtdBilhetes.setText(String.valueOf(item.Qtd_Apostas));
			}catch(Exception ex){}
			
			try {
				holder.txtVlAposta.setText(funcoes.formatoMoeda(item.Vl_Aposta));
			}catch(Exception ex){}
			
			try {
				holder.txtVlPago.setText(funcoes.formatoMoeda(item.Vl_Pago));
			}catch(Exception ex){}
			
			try {
				holder.txtVlComCamb.setText(funcoes.formatoMoeda(item.Vl_Comissao_User));
			}catch(Exception ex){}
			
			try {
				holder.txtVlLiqCamb.setText(funcoes.formatoMoeda(item.getVl_LiqCamb()));
			}catch(Exception ex){}
			
			try {
				holder.txtVlComSuperv.setText(funcoes.formatoMoeda(item.Vl_Comissao_Superv));
			}catch(Exception ex){}
			
			try {
				holder.txtVlLiq.setText(funcoes.formatoMoeda(item.getVl_Liq()));
			}catch(Exception ex){}
			
		}
		
		
		return rowView;
	}

	/***********  VIEWHOLDER INNER CLASS  ***********/
	private class ViewHolder {
		TextView txtCod;
		TextView txtCambista;
		TextView txtQtdBilhetes;
		TextView txtVlAposta;
		TextView txtVlPago;
		TextView txtVlComCamb;
		TextView txtVlLiqCamb;
		TextView txtVlComSuperv;
		TextView txtVlLiq;
		
	}
}
