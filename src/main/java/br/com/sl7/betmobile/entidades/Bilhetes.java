/*
 * Keeps a betting slip as two lists of BilheteItem, one for live play and one for the rest. Every
 * method picks the list by the global variaveis.Vivo at call time, so switching that flag switches
 * carts. insert adds, replaces or removes a game's selection so that each game appears at most
 * once, and update rewrites an entry in place. taxaTotal and premioTotal compute the combined rate
 * and the capped payout from the active list plus vlAposta and vlComissaoTotal. limpar empties
 * both lists and the stake.
 */
package br.com.sl7.betmobile.entidades;

import android.content.Context;

import br.com.sl7.betmobile.util.constantes;
import br.com.sl7.betmobile.util.funcoes;
import br.com.sl7.betmobile.util.messageBox;
import br.com.sl7.betmobile.util.variaveis;

import java.util.ArrayList;

public class Bilhetes {
	
	/**
	 * Pre-game and live carts; both start empty, and only setItens can make either null.
	 */
	private ArrayList<BilheteItem> itens;  
	private ArrayList<BilheteItem> itensVivo;
	public double vlAposta;
	public double vlComissaoTotal;
	
	public int StoredNJogos;
	public double StoredVlPremio;
	public double StoredVlComissao;
	public double StoredVlPago;
	
	public String codigoFormatado;
	public String cliente;
	public int status;
	public String statusCalc;
	public int usCad;
	public int usPag;
	public int vivo;
	
	public int Qtd_Acertos;
	
	/**
	 * Used only to show a toast when taxaTotal finds a null list.
	 */
	private Context ctx;
	
	/**
	 * Returns the active list itself, so changes made by the caller alter the slip.
	 */
	public ArrayList<BilheteItem> getItens() {
        if (variaveis.Vivo == 1) {
            return itensVivo;
        } else {
            return itens;
        }
	}
	
	/**
	 * Stores the given list, not a copy, into whichever cart variaveis.Vivo selects; the other
	 * cart is untouched.
	 */
	public void setItens(ArrayList<BilheteItem> mItens) {
        if (variaveis.Vivo == 1) {
            itensVivo = mItens;
        } else {
            itens = mItens;
        }
	}
	
	public Bilhetes(Context context) {
		this.ctx = context;
		vlAposta = 0;
		vlComissaoTotal = 0;
		StoredNJogos = 0;
		StoredVlPremio = 0;
		StoredVlComissao = 0;
		StoredVlPago = 0;
		codigoFormatado = "";
		cliente = "";
		status = 0;
		statusCalc = "";
		usCad = 0;
		usPag = 0;
		vivo = 0;
		
		itens = new ArrayList<BilheteItem>();
		itensVivo = new ArrayList<BilheteItem>();
		Qtd_Acertos = 0;
	}

	//Retorna o index do array de acordo com ID
    private int ItemIndexOfID(int id) {
        // Linear scan returning the first position whose Camp_Jog_Id matches in the active list,
        // or -1; insert relies on it to keep one entry per game.
        int n = 0;
        if (variaveis.Vivo == 1) {
            for (BilheteItem item : itensVivo) {
                if (item.Camp_Jog_Id == id) {
                    return n;
                } else {
                    n++;
                }
            }
        } else {
            for (BilheteItem item : itens) {
                if (item.Camp_Jog_Id == id) {
                    return n;
                } else {
                    n++;
                }
            }
        }
        return -1;
    }

	/**
	 * Clears both carts whatever variaveis.Vivo is, but leaves the Stored values, Qtd_Acertos and
	 * the other header fields as they were.
	 */
	public void limpar() {
		itens.clear();
		itensVivo.clear();
		vlAposta = 0;
		vlComissaoTotal = 0;
	}
	
	public double taxaTotal() {
		// Product of all item rates in the active list, e.g. 1.5 and 2.0 give 3.0 before
		// funcoes.arredonda; an empty list falls through to 0 rather than 1, which makes
		// premioTotal return 0.
		double taxa = 1;		
        if (variaveis.Vivo == 1) {
            if (itensVivo == null) {
                messageBox.toast(ctx, "nulo");
                return 0;
            }

            if (itensVivo.size() > 0) {
                for (BilheteItem item : itensVivo) {
                    taxa = taxa * item.Taxa;
                }
                return funcoes.arredonda(taxa);
            }
        } else {
            if (itens == null) {
                messageBox.toast(ctx, "nulo");
                return 0;
            }

            if (itens.size() > 0) {
                for (BilheteItem item : itens) {
                    taxa = taxa * item.Taxa;
                }
                return funcoes.arredonda(taxa);
            }
        }

		return 0;
	}
	
	public double premioTotal() {
		// Example: stake 10 at total rate 3.0 gives 30, minus commission 2 gives 28; with
		// Acao_Prem_Max 1, a system cap of 25 lowers it to 25, and Multiplic_Max_Premio 2 lowers
		// it further to 20.
		double pre = funcoes.arredonda(vlAposta * taxaTotal());
		
		if (pre > 0) {
			pre = pre - vlComissaoTotal;
			
			// Prêmio máximo do Sistema
			if (pre > Config.Vl_Max_Premio_Fut && Config.Acao_Prem_Max == 1)
				pre = Config.Vl_Max_Premio_Fut;
			
			// Prêmio máximo de Ganhos
			if (Config.Multiplic_Max_Premio > 0) {
				// This cap scales the stake, not the rate, and is skipped when the multiplier is
				// zero or negative or when Acao_Prem_Max is not 1.
				double preMulti = vlAposta * Config.Multiplic_Max_Premio;
				if (pre > preMulti && Config.Acao_Prem_Max == 1)
					pre = preMulti;
			}

			return pre;
		} else
			return 0;	
	}
	
	/**
	 * Count of entries in the active cart, 0 when it is null.
	 */
	public int nJogos() {
        if (variaveis.Vivo == 1) {
            if (itensVivo == null)
                return 0;
            return itensVivo.size();
        } else {
            if (itens == null)
                return 0;
            return itens.size();
        }
	}
	
	/**
	 * Selects by odd id; a rate of zero or less is ignored outright, even for a removal request.
	 */
	public void insert(CampJogos jogo, long oddID, double taxa, String desc, int tag, int esporte_id, String key_tag) {
		BilheteItem item;
		
		//Não adicionar jogos do carrinho sem taxa 
		if (taxa > 0) {
			
			int i = ItemIndexOfID(jogo.Camp_Jog_Id);
			
			// oddID TAG_EXCLUIR (-17) only removes the game's entry; it never adds one.
			if (oddID == constantes.TAG_EXCLUIR) {
				
				//Exclui a odd/jogo do carrinho
				if (i >= 0)
					deleteItem(i);
			}
			else {

                if (i < 0) {
                    //Novo
                    item = new BilheteItem();
                    item.Camp_Jog_Id = jogo.Camp_Jog_Id;
                    item.Tag_Campo = tag;
                    item.Jog_Odd_Id = oddID;

                    item.Esporte_id = esporte_id;
                    item.KeyTag = key_tag;

                    // Records which cart the item was made for.
                    item.Vivo = variaveis.Vivo;

                    item.Desc_Campo = "";
                    item.Desc_Jogo = jogo.toString();
                    item.Desc_Campo = desc;
                    item.Taxa = taxa;
                    if (variaveis.Vivo == 1) {
                        itensVivo.add(item);
                    } else {
                        itens.add(item);
                    }
                } else {
                    // Choosing the odd already held for this game removes it, so a second tap
                    // deselects; another odd of the same game replaces the entry through update.
                    if (variaveis.Vivo == 1) {
                        if (itensVivo.get(i).Jog_Odd_Id == oddID) {
                            deleteItem(i);
                        } else {
                            //Atualiza
                            update(jogo, i, oddID, taxa, desc, tag);
                        }
                    } else {
                        if (itens.get(i).Jog_Odd_Id == oddID) {
                            deleteItem(i);
                        } else {
                            //Atualiza
                            update(jogo, i, oddID, taxa, desc, tag);
                        }
                    }
                }
            }
		}
	}
	
	/**
	 * Selects by fixed market tag, taking the rate and label from the game through tagParaTaxa and
	 * tagParaDesc; an unknown tag yields rate 0 and nothing happens.
	 */
	public void insert(CampJogos jogo, int tag, int esporte_id) {
		BilheteItem item;
		
		//Não adicionar jogos sem taxa 
		if (tagParaTaxa(tag, jogo) > 0) {
			
			int i = ItemIndexOfID(jogo.Camp_Jog_Id);
			
			if (i < 0) {
				//Novo
				item = new BilheteItem();				
				item.Camp_Jog_Id = jogo.Camp_Jog_Id;
				item.Desc_Jogo = jogo.toString();
				item.Tag_Campo = tag;
				item.Desc_Campo = tagParaDesc(tag, jogo);
				item.Taxa = tagParaTaxa(tag, jogo);
				// Zero marks an entry chosen by tag rather than by odd id.
				item.Jog_Odd_Id = 0;
				
				item.Esporte_id = esporte_id;
				
				item.Vivo = variaveis.Vivo;

                if (variaveis.Vivo == 1) {
                    itensVivo.add(item);
                } else {
                    itens.add(item);
                }
			}
			else {
				
				// The tag already held removes the entry; any other tag switches the game to that
				// market.
				if (variaveis.Vivo == 1) {
					if (itensVivo.get(i).Tag_Campo == tag)
						deleteItem(i);
					else
						//Atualiza
						update(jogo, i, tag);
				} else {
					if (itens.get(i).Tag_Campo == tag)
						deleteItem(i);
					else
						//Atualiza
						update(jogo, i, tag);
				}
			}
		}
	}
	
	/**
	 * Rewrites the rate, odd, tag and labels of the entry at index, which must be a valid
	 * position; Vivo, Esporte_id and KeyTag keep the values set at insertion.
	 */
	public void update (CampJogos jogo, int index, long oddID, double taxa, String desc, int tag) {
		if (variaveis.Vivo == 1) {
            itensVivo.get(index).Desc_Campo = "";
            itensVivo.get(index).Tag_Campo = tag;
            itensVivo.get(index).Jog_Odd_Id = oddID;
            itensVivo.get(index).Desc_Jogo = jogo.toString();
            itensVivo.get(index).Desc_Campo = desc;
            itensVivo.get(index).Taxa = taxa;
        } else {
            itens.get(index).Desc_Campo = "";
            itens.get(index).Tag_Campo = tag;
            itens.get(index).Jog_Odd_Id = oddID;
            itens.get(index).Desc_Jogo = jogo.toString();
            itens.get(index).Desc_Campo = desc;
            itens.get(index).Taxa = taxa;
        }
	}
	
	/**
	 * Tag variant: recomputes the rate and label from the game and resets Jog_Odd_Id to 0, so an
	 * entry first chosen by odd becomes a tag entry.
	 */
	public void update (CampJogos jogo, int index, int tag) {
		if (variaveis.Vivo == 1) {
			itensVivo.get(index).Tag_Campo = tag;
			itensVivo.get(index).Desc_Jogo = jogo.toString();
			itensVivo.get(index).Desc_Campo = tagParaDesc(tag, jogo);
			itensVivo.get(index).Taxa = tagParaTaxa(tag, jogo);
			itensVivo.get(index).Jog_Odd_Id = 0;
		} else {
			itens.get(index).Tag_Campo = tag;
			itens.get(index).Desc_Jogo = jogo.toString();
			itens.get(index).Desc_Campo = tagParaDesc(tag, jogo);
			itens.get(index).Taxa = tagParaTaxa(tag, jogo);
			itens.get(index).Jog_Odd_Id = 0;
		}
	}
	
	/**
	 * A negative index, as ItemIndexOfID returns on a miss, is ignored.
	 */
	private void deleteItem(int index) {
        if (variaveis.Vivo == 1) {
			if (index >= 0)
				itensVivo.remove(index);
        } else {
			if (index >= 0)
				itens.remove(index);
        }
	}
	
	/**
	 * Maps a market tag to the matching rate on the game; tags outside the switch give 0, which
	 * makes insert by tag skip the game.
	 */
	private double tagParaTaxa(int tag, CampJogos jogo) {
		switch (tag) {
			case constantes.TAG_CASA:
				return jogo.Taxa_C;
			case constantes.TAG_EMP:
				return jogo.Taxa_E;
			case constantes.TAG_FORA:
				return jogo.Taxa_F;
			case constantes.TAG_CM1:
				return jogo.Taxa_C_M_1;
			case constantes.TAG_CM15:
				return jogo.Taxa_C_M_1_5;
			case constantes.TAG_FM1:
				return jogo.Taxa_F_M_1;
			case constantes.TAG_FM15:
				return jogo.Taxa_F_M_1_5;
			case constantes.TAG_CE:
				return jogo.Taxa_CE;
			case constantes.TAG_CF:
				return jogo.Taxa_CF;
			case constantes.TAG_FE:
				return jogo.Taxa_FE;
			case constantes.TAG_GM:
				return jogo.TaxaGM;
			case constantes.TAG_DPL:
				return jogo.TaxaDpl;
			case constantes.TAG_MAIS25:
				return jogo.Taxa_Mais_2_5;
			case constantes.TAG_MENOS25:
				return jogo.Taxa_Menos_2_5;
            case constantes.TAG_AMBOS:
                return jogo.Taxa_Ambas;
		}
		return 0;
	}
	
	/**
	 * Labels are fixed codes except for TAG_GM and TAG_DPL, which take the game's CampTaxaGM and
	 * CampTaxaDpl text; unknown tags give an empty string.
	 */
	private String tagParaDesc(int tag, CampJogos jogo) {
		switch (tag) {
			case constantes.TAG_CASA:
				return "C";
			case constantes.TAG_EMP:
				return "E";
			case constantes.TAG_FORA:
				return "F";
			case constantes.TAG_CM1:
				return "C_M_1";
			case constantes.TAG_CM15:
				return "C_M_1_5";
			case constantes.TAG_FM1:
				return "F_M_1";
			case constantes.TAG_FM15:
				return "F_M_1_5";
			case constantes.TAG_CE:
				return "CE";
			case constantes.TAG_CF:
				return "CF";
			case constantes.TAG_FE:
				return "FE";
			case constantes.TAG_GM:
				return jogo.CampTaxaGM;
			case constantes.TAG_DPL:
				return jogo.CampTaxaDpl;
			case constantes.TAG_MAIS25:
				return "MAIS_2_5";
			case constantes.TAG_MENOS25:
				return "MENOS_2_5";
            case constantes.TAG_AMBOS:
                return "AMBOS";
		}
		return "";
	}
	
}
