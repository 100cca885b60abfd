/*
 * Lists a game's odds as rows of description and rate, appended by addItem without any duplicate
 * check. SortData reorders the whole list by Escopo, then Cat_Id, then Key_Tag ignoring case, and
 * does not notify, so the caller must refresh the view afterwards. Rows reuse a view holder, and
 * each filled row tags both of its cells with its position.
 */
package br.com.sl7.betmobile.adaptadores;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.sl7.betmobile.R;
import br.com.sl7.betmobile.entidades.JogoOdds;
import br.com.sl7.betmobile.util.funcoes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MaisApostasArrayAdapter extends BaseAdapter{

	private ArrayList<JogoOdds> mData = new ArrayList<JogoOdds>();
	
	private Activity activity;
	
	public MaisApostasArrayAdapter(Activity act){
		activity = act;
	}
	
	/**
	 * Every call notifies, so adding many items triggers one refresh per item.
	 */
	public void addItem(final JogoOdds item) {
        mData.add(item);
        notifyDataSetChanged();
    }
	
	public int getPosition(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public JogoOdds getItem(int i) {
		return mData.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		JogoOdds item = mData.get(position);
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(R.layout.mais_apostas_row, null);
			holder.txtDescricao = (TextView) row.findViewById(R.id.txtMaisApostasDesc);
			holder.txtTaxa = (TextView) row.findViewById(R.id.txtMaisApostasTaxa);
			row.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
			row = convertView;
		}
		
		// Descricao must be non-null. An empty description blanks the row, and its tags of -1 pick
		// nothing.
		if(item.Descricao.isEmpty()){
			holder.txtDescricao.setText("");
			holder.txtTaxa.setText("");
			holder.txtDescricao.setTag(-1);
			holder.txtTaxa.setTag(-1);
		}else{
			holder.txtDescricao.setText(item.Descricao);
			// Tagging both cells with the position lets the row's JogoOdds be fetched back with
			// getItem.
			holder.txtDescricao.setTag(position);
			try {
				holder.txtTaxa.setText(funcoes.formatoValor(item.Taxa));
			} catch (Exception e) {
				
			}
		  	holder.txtTaxa.setTag(position);
		}
		  
		return row;
	}
	
	public void SortData(){
		// Sorting changes positions, so tags set by earlier getView calls refer to the old order
		// until the rows are drawn again.
		Collections.sort(mData, new Comparator<JogoOdds>() {

			@Override
			public int compare(JogoOdds lhs, JogoOdds rhs) {
				// Equal Escopo and Cat_Id fall through to the text key. For example, Escopo 1
				// against 2 returns -1, which puts the first item ahead.
				if(lhs.Escopo==rhs.Escopo)
				{
					if(lhs.Cat_Id==rhs.Cat_Id)
					{
						return lhs.Key_Tag.compareToIgnoreCase(rhs.Key_Tag);
					}
					else
					{
						return lhs.Cat_Id >= rhs.Cat_Id ? 1 : -1;
					}
				} 
				else 
				{
					return lhs.Escopo >= rhs.Escopo ? 1 : -1;
				}
			}
		});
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
		TextView txtDescricao;
		TextView txtTaxa;
	}
}
