/*
 * Feeds a list view with game rows and championship header rows, kept together in one list, while
 * a sorted set records which indexes are headers. Callers append entries in display order through
 * addItem and addSectionHeaderItem. The header set then sets each row's view type, and getPosition
 * uses it to map a list index to an index among game rows only. getView inflates the header layout
 * or one of two game row layouts, chosen by Config.MaisApostas, and caches the looked-up views in
 * a ViewHolder. It fills in dates, scores and odds and tags each odds cell with its market and
 * row, then mudaCor shades cells and the chosen-bet label from the entries in variaveis.bilhete.
 */
package br.com.sl7.betmobile.adaptadores;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.sl7.betmobile.R;
import br.com.sl7.betmobile.entidades.BilheteItem;
import br.com.sl7.betmobile.entidades.CampJogos;
import br.com.sl7.betmobile.entidades.Config;
import br.com.sl7.betmobile.util.constantes;
import br.com.sl7.betmobile.util.funcoes;
import br.com.sl7.betmobile.util.variaveis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

public class CampJogosArrayAdapter extends BaseAdapter
{
	/**
	 * View type returned for header rows; together with TYPE_ITEM it must stay in the range 0 to
	 * getViewTypeCount() - 1 that BaseAdapter expects.
	 */
	public static final int TYPE_SEPARATOR = 1;
	public static final int TYPE_ITEM = 0;

	/**
	 * Every row in display order, headers and games alike, so a position passed in by the list
	 * indexes straight into it.
	 */
	private ArrayList<CampJogos> mData = new ArrayList<CampJogos>();
	/**
	 * Indexes in mData that hold header rows; the set is sorted, so headSet can count the headers
	 * that come before a position.
	 */
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

	/**
	 * Supplies the layout inflater and the color resources used by getView and mudaCor.
	 */
	private Activity activity;

	public CampJogosArrayAdapter(Activity act)
	{
		super();

		activity = act;
	}
	
	/**
	 * Converts a list position into a position among game rows only by subtracting the headers
	 * strictly before it; e.g. with headers at 0 and 4, position 6 has two earlier headers and
	 * maps to 4. headSet excludes the position itself, so header position 4 maps to 3.
	 */
	public int getPosition(int posicao)
	{
		// Calcula o número de cabeçalhos antes da posição passada como parâmetro
		int nCabecalhos = sectionHeader.headSet(posicao).size();

		// Subtrair a posição atual passa em relação ao número de cabeçalhos 
		// anteriores para recuperar a posição real do objeto
		return posicao - nCabecalhos;
	}
	
	/**
	 * Appends a game row at the end; notifyDataSetChanged makes the attached list redraw.
	 */
	public void addItem(final CampJogos item)
	{
		mData.add(item);
		notifyDataSetChanged();
	}
	
	/**
	 * Método utilizado para inserir objetos que representam uma seção
	 * @param item - Item que representa uma secção
	 */
	public void addSectionHeaderItem(final CampJogos item)
	{
		// After the add, the header's index is the new size minus one; entries are only ever
		// appended, so indexes enter the set in increasing order and keep pointing at the same
		// rows.
		mData.add(item);
		sectionHeader.add(mData.size() - 1);
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount()
	{
		// Two types, header and game, so the list recycles header views only for headers and game
		// views only for games.
		return 2; 
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// Membership in the header set is the only test; every other index counts as a game row.
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}


	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public CampJogos getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is the position itself, not Camp_Jog_Id.
		return position;
	}
	
	/**
	 * Scans in list order, header rows included, and returns the first entry whose Camp_Jog_Id
	 * matches, or null when none does; the cost grows with the list size.
	 */
	public CampJogos getItemById(int CampJogId)
	{
		Iterator<CampJogos> iterator = mData.iterator();
		while (iterator.hasNext())
		{
			final CampJogos rEntry = iterator.next();
			if (rEntry.Camp_Jog_Id == CampJogId)
				return rEntry;
		}
		
		return null;
	}

	/**
	 * Método utilizado para popular o layout
	 * @param position - Posição do item em uma lista
	 * @param convertView - Visualização atual no layout
	 * @param parent - Parentesco da ViewGroup
	 * @return convertView
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		final CampJogos item = mData.get(position);
		// The view type picks a layout only when a new view is inflated; a recycled convertView
		// already carries a holder of the same type, because the list reuses views per type.
		int tipo = getItemViewType(position);

		if (convertView == null)
		{
			holder = new ViewHolder();
			LayoutInflater vi = this.activity.getLayoutInflater();
			
			switch (tipo)
			{
				case TYPE_ITEM:
					// In MaisApostas mode the compact layout has only home, draw and away odds, a
					// counter for more odds and the chosen-bet label; the other holder fields stay
					// null.
					if (Config.MaisApostas == 1)
					{
						convertView = vi.inflate(R.layout.camp_jogo_row_mais, null);
						holder.txtData = (TextView) convertView.findViewById(R.id.txtMaisData);
						holder.txtHora = (TextView) convertView.findViewById(R.id.txtMaisHora);
						holder.txtTimeCasa = (TextView) convertView.findViewById(R.id.txtMaisTimeCasa);
						holder.txtTimeVisit = (TextView) convertView.findViewById(R.id.txtMaisTimeVisit);
						holder.txtCasa = (TextView) convertView.findViewById(R.id.txtMaisCasa);
						holder.txtEmp = (TextView) convertView.findViewById(R.id.txtMaisEmp);
						holder.txtFora = (TextView) convertView.findViewById(R.id.txtMaisFora);
						holder.txtMais = (TextView) convertView.findViewById(R.id.txtMaisMais);
						
						holder.txtMaisEscolhido = (TextView) convertView.findViewById(R.id.txtMaisEscolhido);

						holder.layCasa = (LinearLayout) convertView.findViewById(R.id.layMaisRowCasa);
						holder.layEmp = (LinearLayout) convertView.findViewById(R.id.layMaisRowEmp);
						holder.layFora = (LinearLayout) convertView.findViewById(R.id.layMaisRowFora);
						holder.layMais = (LinearLayout) convertView.findViewById(R.id.layMaisRowMais);
						
						holder.layMaisEscolhido = (LinearLayout) convertView.findViewById(R.id.layMaisEscolhido);
					}
					else
					{
						// The full layout wraps each market cell in its own LinearLayout, so a
						// whole market can be hidden through it.
						convertView = vi.inflate(R.layout.camp_jogo_row, null);
						holder.txtData = (TextView) convertView.findViewById(R.id.txtData);
						holder.txtHora = (TextView) convertView.findViewById(R.id.txtHora);
						holder.txtTimeCasa = (TextView) convertView.findViewById(R.id.txtTimeCasa);
						holder.txtTimeVisit = (TextView) convertView.findViewById(R.id.txtTimeVisit);
						holder.txtCasa = (TextView) convertView.findViewById(R.id.txtCasa);
						holder.txtEmp = (TextView) convertView.findViewById(R.id.txtEmp);
						holder.txtFora = (TextView) convertView.findViewById(R.id.txtFora);
						holder.txtCM1 = (TextView) convertView.findViewById(R.id.txtCM1);
						holder.txtCM15 = (TextView) convertView.findViewById(R.id.txtCM15);
						holder.txtFM1 = (TextView) convertView.findViewById(R.id.txtFM1);
						holder.txtFM15 = (TextView) convertView.findViewById(R.id.txtFM15);
						holder.txtCE = (TextView) convertView.findViewById(R.id.txtCE);
						holder.txtCF = (TextView) convertView.findViewById(R.id.txtCF);
						holder.txtFE = (TextView) convertView.findViewById(R.id.txtFE);
						holder.txtGM = (TextView) convertView.findViewById(R.id.txtGM);
						holder.txtDpl = (TextView) convertView.findViewById(R.id.txtDpl);
						holder.txtMais25 = (TextView) convertView.findViewById(R.id.txtMais25);
						holder.txtMenos25 = (TextView) convertView.findViewById(R.id.txtMenos25);
						holder.txtAmbos = (TextView) convertView.findViewById(R.id.txtAmbos);

						holder.layCasa = (LinearLayout) convertView.findViewById(R.id.layRowCasa);
						holder.layEmp = (LinearLayout) convertView.findViewById(R.id.layRowEmp);
						holder.layFora = (LinearLayout) convertView.findViewById(R.id.layRowFora);
						holder.layCM1 = (LinearLayout) convertView.findViewById(R.id.layRowCM1);
						holder.layCM15 = (LinearLayout) convertView.findViewById(R.id.layRowCM15);
						holder.layFM1 = (LinearLayout) convertView.findViewById(R.id.layRowFM1);
						holder.layFM15 = (LinearLayout) convertView.findViewById(R.id.layRowFM15);
						holder.layCE = (LinearLayout) convertView.findViewById(R.id.layRowCE);
						holder.layCF = (LinearLayout) convertView.findViewById(R.id.layRowCF);
						holder.layFE = (LinearLayout) convertView.findViewById(R.id.layRowFE);
						holder.layGM = (LinearLayout) convertView.findViewById(R.id.layRowGM);
						holder.layDpl = (LinearLayout) convertView.findViewById(R.id.layRowDpl);
						holder.layMais25 = (LinearLayout) convertView.findViewById(R.id.layRowMais25);
						holder.layMenos25 = (LinearLayout) convertView.findViewById(R.id.layRowMenos25);
						holder.layAmbos = (LinearLayout) convertView.findViewById(R.id.layRowAmbos);
					}
					break;
				case TYPE_SEPARATOR:
					// A header has a single view, the championship title, which goes into the
					// txtTimeCasa slot.
					convertView = vi.inflate(R.layout.camp_jogo_header, null);                                       
					holder.txtTimeCasa = (TextView) convertView.findViewById(R.id.Campeonato2);
					break;
			}
			// Stores the holder so a recycled view skips the findViewById lookups.
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		// The content is chosen by whether Casa_Time is empty, not by the view type, so a header
		// entry needs an empty Casa_Time for its Campeonato to be written into txtTimeCasa. Each
		// try/catch below swallows any exception and leaves that view as it was.
		if (item.Casa_Time.isEmpty())
		{
			try { holder.txtTimeCasa.setText(item.Campeonato); }
			catch (Exception e) { };
		}
		else
		{

			if (Config.MaisApostas == 1)
			{
				// Each odds cell's tag is the market's tag constant and the row position joined by
				// ';', e.g. "<TAG_CASA>;7" for the home odds of row 7, so the tag alone tells
				// which market and row a cell belongs to.
				holder.txtCasa.setTag(constantes.TAG_CASA + ";" + position);
				holder.txtEmp.setTag(constantes.TAG_EMP + ";" + position);
				holder.txtFora.setTag(constantes.TAG_FORA + ";" + position);

				holder.txtMais.setTag(constantes.TAG_MAIS + ";" + position);
				
				// A live game shows the elapsed time with an apostrophe and the score, with an
				// empty score string shown as 0; e.g. tm 37, home "2" and away "" give "37'" and
				// "2x0".
				if (item.Vivo == 1)
				{
					try { holder.txtData.setText(String.valueOf(item.tm) + "'"); }
					catch (Exception e) { };
					
					try
					{
						holder.txtHora.setText((item.Placar_C_Str.isEmpty() ? "0" : item.Placar_C_Str) + 
								"x" + (!item.Placar_F_Str.isEmpty() ? item.Placar_F_Str : "0"));
					}
					catch (Exception e) { };
				}
				else
				{
					// A game that is not live shows the first five characters of Dt_Ini; if Dt_Ini
					// is shorter, substring throws and the catch leaves the old text.
					try { holder.txtData.setText(item.Dt_Ini.substring(0, 5)); }
					catch (Exception e) { };
					try { holder.txtHora.setText(item.Hr_Ini); }
					catch (Exception e) { };
				}
				
				try { holder.txtTimeCasa.setText(item.Casa_Time); }
				catch (Exception e) { };
				try { holder.txtTimeVisit.setText(item.Visit_Time); }
				catch (Exception e) { };

				try { holder.txtCasa.setText(funcoes.formatoValor(item.Taxa_C)); }
				catch (Exception e) { };
				try { holder.txtEmp.setText(funcoes.formatoValor(item.Taxa_E)); }
				catch (Exception e) { };
				try { holder.txtFora.setText(funcoes.formatoValor(item.Taxa_F)); }
				catch (Exception e) { };

				// e.g. Qtd_Odds 12 shows "+ 12"; zero or less blanks the counter, so a recycled
				// row does not keep another game's count.
				if (item.Qtd_Odds > 0)
					holder.txtMais.setText("+ " + String.valueOf(item.Qtd_Odds));
				else
					holder.txtMais.setText("");
				
				// The label is first set from the item's Escolhido and tagged TAG_EXCLUIR with the
				// position, and only then may mudaCor overwrite its text.
				holder.txtMaisEscolhido.setText(item.Escolhido);
				holder.txtMaisEscolhido.setTag(constantes.TAG_EXCLUIR + ";" + position);

				// All three calls pass the same label, and in this mode mudaCor ignores the market
				// tag, so each call finds the same first ticket entry for this game and writes the
				// same result.
				mudaCor(holder.txtCasa, holder.txtMaisEscolhido, item.Camp_Jog_Id, constantes.TAG_CASA);
				mudaCor(holder.txtEmp, holder.txtMaisEscolhido, item.Camp_Jog_Id, constantes.TAG_EMP);
				mudaCor(holder.txtFora, holder.txtMaisEscolhido, item.Camp_Jog_Id, constantes.TAG_FORA);
			}
			else
			{
				// Same "tag;position" scheme as above, applied to every market cell of the full
				// layout.
				holder.txtCasa.setTag(constantes.TAG_CASA + ";" + position);
				holder.txtEmp.setTag(constantes.TAG_EMP + ";" + position);
				holder.txtFora.setTag(constantes.TAG_FORA + ";" + position);
				
				holder.txtCM1.setTag(constantes.TAG_CM1 + ";" + position);
				holder.txtCM15.setTag(constantes.TAG_CM15 + ";" + position);
				holder.txtFM1.setTag(constantes.TAG_FM1 + ";" + position);
				holder.txtFM15.setTag(constantes.TAG_FM15 + ";" + position);
				holder.txtCE.setTag(constantes.TAG_CE + ";" + position);
				holder.txtCF.setTag(constantes.TAG_CF + ";" + position);
				holder.txtFE.setTag(constantes.TAG_FE + ";" + position);
				holder.txtGM.setTag(constantes.TAG_GM + ";" + position);
				holder.txtDpl.setTag(constantes.TAG_DPL + ";" + position);
				holder.txtMais25.setTag(constantes.TAG_MAIS25 + ";" + position);
				holder.txtMenos25.setTag(constantes.TAG_MENOS25 + ";" + position);
				holder.txtAmbos.setTag(constantes.TAG_AMBOS + ";" + position);
				
				// Unlike the compact layout, the live time has no apostrophe and empty score
				// strings are shown as they are, e.g. "2x".
				if (item.Vivo == 1)
				{
					try { holder.txtData.setText(String.valueOf(item.tm)); }
					catch (Exception e) { };
					
					try { holder.txtHora.setText(item.Placar_C_Str + "x" + item.Placar_F_Str); }
					catch (Exception e) { };
				}
				else
				{
					try { holder.txtData.setText(item.Dt_Ini.substring(0, 5)); }
					catch (Exception e) { };
					try { holder.txtHora.setText(item.Hr_Ini); }
					catch (Exception e) { };
				}
				
				try { holder.txtTimeCasa.setText(item.Casa_Time); }
				catch (Exception e) { };
				try { holder.txtTimeVisit.setText(item.Visit_Time); }
				catch (Exception e) { };

				try { holder.txtCasa.setText(funcoes.formatoValor(item.Taxa_C)); }
				catch (Exception e) { };
				try { holder.txtEmp.setText(funcoes.formatoValor(item.Taxa_E)); }
				catch (Exception e) { };
				try { holder.txtFora.setText(funcoes.formatoValor(item.Taxa_F)); }
				catch (Exception e) { };

				// When neither GM nor Dpl has a description, each of the seven other optional
				// markets is shown or hidden by whether its own Config description is empty.
				// Otherwise those seven are hidden and GM and Dpl are both filled.
				if (Config.Desc_GM.isEmpty() && Config.Desc_Dpl.isEmpty())
				{
					holder.layGM.setVisibility(View.GONE);
					holder.layDpl.setVisibility(View.GONE);

					if (Config.Desc_C_M_1.isEmpty())
						holder.layCM1.setVisibility(View.GONE);
					else
						holder.txtCM1.setText(funcoes.formatoValor(item.Taxa_C_M_1));

					if (Config.Desc_C_M_1_5.isEmpty())
						holder.layCM15.setVisibility(View.GONE);
					else
						holder.txtCM15.setText(funcoes.formatoValor(item.Taxa_C_M_1_5));

					if (Config.Desc_F_M_1.isEmpty())
						holder.layFM1.setVisibility(View.GONE);
					else
						holder.txtFM1.setText(funcoes.formatoValor(item.Taxa_F_M_1));
					
					if (Config.Desc_F_M_1_5.isEmpty())
						holder.layFM15.setVisibility(View.GONE);
					else
						holder.txtFM15.setText(funcoes.formatoValor(item.Taxa_F_M_1_5));

					if (Config.Desc_CE.isEmpty())
						holder.layCE.setVisibility(View.GONE);
					else
						holder.txtCE.setText(funcoes.formatoValor(item.Taxa_CE));
						
					if (Config.Desc_CF.isEmpty())
						holder.layCF.setVisibility(View.GONE);
					else
						holder.txtCF.setText(funcoes.formatoValor(item.Taxa_CF));
					
					if (Config.Desc_FE.isEmpty())
						holder.layFE.setVisibility(View.GONE);
					else
						holder.txtFE.setText(funcoes.formatoValor(item.Taxa_FE));
				}
				else
				{
					holder.layCM1.setVisibility(View.GONE);
					holder.layCM15.setVisibility(View.GONE);
					holder.layFM1.setVisibility(View.GONE);
					holder.layFM15.setVisibility(View.GONE);
					holder.layCE.setVisibility(View.GONE);
					holder.layCF.setVisibility(View.GONE);
					holder.layFE.setVisibility(View.GONE);

					try { holder.txtGM.setText(funcoes.formatoValor(item.TaxaGM)); }
					catch (Exception e) { };
					try { holder.txtDpl.setText(funcoes.formatoValor(item.TaxaDpl)); }
					catch (Exception e) { };
				}
					
				// These three markets are hidden or filled by their own descriptions, whichever
				// branch above ran.
				if (Config.Desc_Mais_2_5.isEmpty())
					holder.layMais25.setVisibility(View.GONE);
				else
					holder.txtMais25.setText(funcoes.formatoValor(item.Taxa_Mais_2_5));
					
				if (Config.Desc_Menos_2_5.isEmpty())
					holder.layMenos25.setVisibility(View.GONE);
				else
					holder.txtMenos25.setText(funcoes.formatoValor(item.Taxa_Menos_2_5));
					
				if (Config.Desc_Ambos.isEmpty())
					holder.layAmbos.setVisibility(View.GONE);
				else
					holder.txtAmbos.setText(funcoes.formatoValor(item.Taxa_Ambas));
				
				// Each market cell is shaded against the ticket separately; no label is passed
				// because the full layout has none.
				mudaCor(holder.txtCasa, null, item.Camp_Jog_Id, constantes.TAG_CASA);
				mudaCor(holder.txtEmp, null, item.Camp_Jog_Id, constantes.TAG_EMP);
				mudaCor(holder.txtFora, null, item.Camp_Jog_Id, constantes.TAG_FORA);
				
				mudaCor(holder.txtCM1, null, item.Camp_Jog_Id, constantes.TAG_CM1);
				mudaCor(holder.txtCM15, null, item.Camp_Jog_Id, constantes.TAG_CM15);
				mudaCor(holder.txtFM1, null, item.Camp_Jog_Id, constantes.TAG_FM1);
				mudaCor(holder.txtFM15, null, item.Camp_Jog_Id, constantes.TAG_FM15);
				mudaCor(holder.txtCE, null, item.Camp_Jog_Id, constantes.TAG_CE);
				mudaCor(holder.txtCF, null, item.Camp_Jog_Id, constantes.TAG_CF);
				mudaCor(holder.txtFE, null, item.Camp_Jog_Id, constantes.TAG_FE);
				mudaCor(holder.txtGM, null, item.Camp_Jog_Id, constantes.TAG_GM);
				mudaCor(holder.txtDpl, null, item.Camp_Jog_Id, constantes.TAG_DPL);
				mudaCor(holder.txtMais25, null, item.Camp_Jog_Id, constantes.TAG_MAIS25);
				mudaCor(holder.txtMenos25, null, item.Camp_Jog_Id, constantes.TAG_MENOS25);
				mudaCor(holder.txtAmbos, null, item.Camp_Jog_Id, constantes.TAG_AMBOS);
			}
		}	
		
		return convertView;
	}

	/**
	 * Holds the views looked up once for each inflated row; any field the inflated layout does not
	 * have stays null.
	 */
	private static class ViewHolder
	{
		TextView txtData;
		TextView txtHora;
		TextView txtTimeCasa;
		TextView txtTimeVisit;

		TextView txtCasa;
		TextView txtEmp;
		TextView txtFora;
		TextView txtCM1;
		TextView txtCM15;
		TextView txtFM1;
		TextView txtFM15;
		TextView txtCE;
		TextView txtCF;
		TextView txtFE;
		TextView txtGM;
		TextView txtDpl;
		TextView txtMais25;
		TextView txtMenos25;
		TextView txtAmbos;
		TextView txtMais;
		TextView txtMaisEscolhido;
		
		LinearLayout layCasa;
		LinearLayout layEmp;
		LinearLayout layFora;
		LinearLayout layCM1;
		LinearLayout layCM15;
		LinearLayout layFM1;
		LinearLayout layFM15;
		LinearLayout layCE;
		LinearLayout layCF;
		LinearLayout layFE;
		LinearLayout layGM;
		LinearLayout layDpl;
		LinearLayout layMais25;
		LinearLayout layMenos25;
		LinearLayout layAmbos;
		LinearLayout layMais;
		LinearLayout layMaisEscolhido;
		
		// Construtor
		public ViewHolder() { }
	}
	
	/**
	 * Shades one odds cell grey when the ticket in variaveis.bilhete has a bet on this game
	 * (outside MaisApostas mode, also on the same market tag) and white when it does not. A given
	 * label gets the bet's Desc_Campo and formatted Taxa joined by " - " and the same color, or is
	 * blanked and turned white.
	 */
	public void mudaCor(TextView valor, TextView maisEscolhido, int item, int cabeca)
	{
		boolean temAposta = false;
		String desc = "";
		
		// In MaisApostas mode any ticket entry for the game matches, whatever cabeca is, and the
		// first one found wins.
		if (Config.MaisApostas == 1)
		{
			for (BilheteItem rEntry : variaveis.bilhete.getItens())
			{
				if (rEntry.Camp_Jog_Id == item)
				{
					desc = rEntry.Desc_Campo + " - " + funcoes.formatoValor(rEntry.Taxa); 
					temAposta = true;
					break;
				}
			}
		}
		else
		{
			// A cabeca of zero or less never matches, so the cell comes out white.
			if (cabeca > 0)
			{
				for (BilheteItem rEntry : variaveis.bilhete.getItens())
				{
					if ((rEntry.Camp_Jog_Id == item) && (rEntry.Tag_Campo == cabeca))
					{
						desc = rEntry.Desc_Campo + " - " + funcoes.formatoValor(rEntry.Taxa); 
						temAposta = true;
						break;
					}
				}
			}
		}
		
		if (temAposta)
		{
			// In MaisApostas mode the odds cell's background is left as it is; only the label
			// changes.
			if (Config.MaisApostas != 1)
				valor.setBackgroundColor(this.activity.getResources().getColor(R.color.cinza));
			
			if (maisEscolhido != null)
			{
				maisEscolhido.setText(desc);
				maisEscolhido.setBackgroundColor(this.activity.getResources().getColor(R.color.cinza));
			}
		}
		else
		{
			if (Config.MaisApostas != 1)
				valor.setBackgroundColor(this.activity.getResources().getColor(R.color.branco));

			if (maisEscolhido != null)
			{
				maisEscolhido.setText("");
				maisEscolhido.setBackgroundColor(this.activity.getResources().getColor(R.color.branco));
			}
		}
	}
}
