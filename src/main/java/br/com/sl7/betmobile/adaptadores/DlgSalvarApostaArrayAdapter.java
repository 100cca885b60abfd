/*
 * Shows a list of DlgSalvarAposta entries, each in a row of three text views from the
 * dgl_salvar_aposta layout, with the looked-up views cached in a ViewHolder on each inflated row.
 * Entries are only appended, through addItem, and each row's id and position are its index in that
 * list.
 */
package br.com.sl7.betmobile.adaptadores;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.sl7.betmobile.R;
import br.com.sl7.betmobile.entidades.DlgSalvarAposta;

import java.util.ArrayList;

public class DlgSalvarApostaArrayAdapter extends BaseAdapter
{
	private ArrayList<DlgSalvarAposta> mData = new ArrayList<DlgSalvarAposta>();

	private Activity activity;

	public DlgSalvarApostaArrayAdapter(Activity act)
	{
		super();

		this.activity = act;
	}

	public int getPosition(int posicao)
	{
		// There are no header rows, so the position is returned unchanged.
		return posicao;
	}

	public void addItem(final DlgSalvarAposta item)
	{
		mData.add(item);
		// Makes the attached list redraw after the append.
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount()
	{
		return 1; 
	}
	
	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}


	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public DlgSalvarAposta getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		final DlgSalvarAposta item = mData.get(position);

		// Only a new row is inflated and searched for its three text views; a recycled row hands
		// them back through its tag.
		if (convertView == null)
		{
			holder = new ViewHolder();
			LayoutInflater vi = this.activity.getLayoutInflater();
			convertView = vi.inflate(R.layout.dgl_salvar_aposta, null);
			holder.txt1 = (TextView) convertView.findViewById(R.id.layDlgSalvarTxt1);
			holder.txt2 = (TextView) convertView.findViewById(R.id.layDlgSalvarTxt2);
			holder.txt3 = (TextView) convertView.findViewById(R.id.layDlgSalvarTxt3);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		// Each of the three fields is checked on its own; an empty one blanks the recycled row's
		// text.
		if (!item.Txt1.isEmpty())
			holder.txt1.setText(item.Txt1);
		else
			holder.txt1.setText("");
		
		if (!item.Txt2.isEmpty())
			holder.txt2.setText(item.Txt2);
		else
			holder.txt2.setText("");
		
		if (!item.Txt3.isEmpty())
			holder.txt3.setText(item.Txt3);
		else
			holder.txt3.setText("");
		
		return convertView;
	}

	/**
	 * Caches the three text views so that recycled rows avoid findViewById.
	 */
	private static class ViewHolder
	{
		TextView txt1;
		TextView txt2;
		TextView txt3;
		
		// Construtor
		public ViewHolder() { }
	}
}
