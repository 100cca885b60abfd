/*
 * Keeps a list of championships in which no two share a Camp_Id and shows each as one line of text
 * in the platform's spinner dropdown row, taking the text from the entry's toString. Entries are
 * only appended, through addItem, which skips duplicates.
 */
package br.com.sl7.betmobile.adaptadores;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.sl7.betmobile.entidades.Campeonatos;

import java.util.ArrayList;
import java.util.Iterator;

public class CampeonatosArrayAdapter extends BaseAdapter
{
	private ArrayList<Campeonatos> mData = new ArrayList<Campeonatos>();
	
	private Activity activity;

	public CampeonatosArrayAdapter(Activity act)
	{
		super();
		activity = act;
	}

	public int getPosition(int posicao)
	{
		// There are no header rows, so a list position already is the item position.
		return posicao;
	}

	/**
	 * Método utilizado para inserir um campeonato, caso ainda não exista na lista
	 * @param item - Item que representa um campeonato
	 */
	public void addItem(final Campeonatos item)
	{
		// Searches by Camp_Id; an entry whose id is already present is dropped and no redraw is
		// triggered.
		if (this.getItemById(item.Camp_Id) == null)
		{
			mData.add(item);
			notifyDataSetChanged();
		}
	}
	
	public Campeonatos getItemById(int CampId)
	{
		Iterator<Campeonatos> iterator = mData.iterator();
        while (iterator.hasNext())
        {
        	final Campeonatos rEntry = iterator.next();
        	if (rEntry.Camp_Id == CampId)
        		return rEntry;
        }
        
        return null;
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
	public Campeonatos getItem(int position)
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
		// The platform dropdown layout's root is a TextView, which is why the cast below works;
		// inflating with parent and false gives the row layout params without attaching it.
		if (convertView == null)
			convertView = this.activity.getLayoutInflater().inflate(
					android.R.layout.simple_spinner_dropdown_item, parent, false);

		final Campeonatos item = mData.get(position);
		((TextView) convertView).setText(item.toString());
		return convertView;
	}

}
