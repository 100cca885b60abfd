/*
 * Feeds an expandable list of championships. Each group is a Campeonatos, and its children are the
 * CampJogos games stored under that group's Camp_Id. Callers add groups with addGroup and games
 * with addItem. The two structures are linked only by Camp_Id: a group is found in listGroup by
 * position, and its games in listData by that id. Each game row shows the teams, the start time or
 * live score, and three rates, and mudaCor shades cells by comparing the game with the items in
 * the shared variaveis.bilhete.
 */
package br.com.sl7.betmobile.adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import br.com.sl7.betmobile.R;
import br.com.sl7.betmobile.entidades.BilheteItem;
import br.com.sl7.betmobile.entidades.CampJogos;
import br.com.sl7.betmobile.entidades.Campeonatos;
import br.com.sl7.betmobile.util.constantes;
import br.com.sl7.betmobile.util.funcoes;
import br.com.sl7.betmobile.util.variaveis;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpandableCampJogosAdapter extends BaseExpandableListAdapter {

    private ArrayList<Campeonatos> listGroup = new ArrayList<Campeonatos>();

    /**
     * Games are keyed by championship Camp_Id, not by group position, and are filled by addItem
     * separately from listGroup.
     */
    private HashMap<Integer, ArrayList<CampJogos>> listData;

    private LayoutInflater inflater;

    private Context ctx;

    class ViewHolderGroup {
        TextView tvGroup;
    }

    class ViewHolderItem {
        TextView txtCasaTime;
        TextView txtVistTime;
        TextView txtHora;
        TextView txtCasa;
        TextView txtEmp;
        TextView txtFora;
        TextView txtMais;
    }

    public ExpandableCampJogosAdapter(Context aContext) {
        this.listGroup = new ArrayList<Campeonatos>();
        this.listData = new HashMap<Integer, ArrayList<CampJogos>>();
        this.inflater = (LayoutInflater) aContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ctx = aContext;
    }

    @Override
    public int getGroupCount() {
        return listGroup.size();
    }

    @Override
    public CampJogos getChild(int groupPosition, int childPosition) {
        // Resolves the group position to its Camp_Id first, then indexes that championship's game
        // list. The group's Camp_Id must already have an entry in listData, added through addItem.
        return listData.get(listGroup.get(groupPosition).Camp_Id).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return listGroup.get(groupPosition).Camp_Id;
    }

    /**
     * Ignores a championship whose Camp_Id is already listed, so repeated loads keep one group
     * each. Only a real insertion notifies the list.
     */
    public void addGroup(Campeonatos grupo) {
        Campeonatos item = (Campeonatos) this.getGroupById(grupo.Camp_Id);
        if (item == null) {
            listGroup.add(grupo);
            this.notifyDataSetChanged();
        }
    }

    public Object getGroupById(int grupoId) {
        for (Campeonatos c : listGroup) {
            if (c.Camp_Id == grupoId) {
                return c;
            }
        }
        return null;
    }

    /**
     * Creates the game list for a championship on first use, then appends. It neither checks for
     * duplicate games nor notifies, so callers must notify after adding games for them to appear.
     */
    public void addItem(int groupId, CampJogos item) {
        if (!listData.containsKey(groupId)) {
            listData.put(groupId, new ArrayList<CampJogos>());
        }
        listData.get(groupId).add(item);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are game ids and group ids are Camp_Id values, which is what the true returned
        // by hasStableIds rests on.
        return listData.get(listGroup.get(groupPosition).Camp_Id).get(childPosition).Camp_Jog_Id;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        CampJogos campJogos = getChild(groupPosition, childPosition);
        View view = null;

        ViewHolderItem viewHolder = null;

        // A new row gets a holder with every cell looked up once. A recycled row reuses the holder
        // kept in its tag, so every cell below must be reset on each call.
        if (convertView == null) {
            view = inflater.inflate(R.layout.expandable_list_view_item, null);
            viewHolder = new ViewHolderItem();
            view.setTag(viewHolder);
            viewHolder.txtCasaTime = (TextView) view
                    .findViewById(R.id.txtCasaTime);
            viewHolder.txtVistTime = (TextView) view
                    .findViewById(R.id.txtVisitTime);
            viewHolder.txtHora = (TextView) view.findViewById(R.id.txtHora);
            viewHolder.txtCasa = (TextView) view.findViewById(R.id.txtCasa);
            viewHolder.txtEmp = (TextView) view.findViewById(R.id.txtEmp);
            viewHolder.txtFora = (TextView) view.findViewById(R.id.txtFora);
            viewHolder.txtMais = (TextView) view.findViewById(R.id.txtMais);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
            view = convertView;
        }

        // Each odd cell is tagged with its field constant and the group and child positions,
        // joined by semicolons. For example, the draw cell of group 2, child 5 gets TAG_EMP's
        // value followed by ;2;5.
        viewHolder.txtCasa.setTag(constantes.TAG_CASA + ";" + groupPosition + ";" + childPosition);
        viewHolder.txtEmp.setTag(constantes.TAG_EMP + ";" + groupPosition + ";" + childPosition);
        viewHolder.txtFora.setTag(constantes.TAG_FORA + ";" + groupPosition + ";" + childPosition);
        viewHolder.txtMais.setTag(constantes.TAG_MAIS + ";" + groupPosition + ";" + childPosition);

        viewHolder.txtCasaTime.setText(getChild(groupPosition, childPosition).Casa_Time);
        viewHolder.txtVistTime.setText(getChild(groupPosition, childPosition).Visit_Time);

        // verifica se é vivo
        if (getChild(groupPosition, childPosition).Vivo == 1) {
            // A live game shows minute and score, e.g. tm 37 with scores 1 and 0 gives 37' - 1 x
            // 0.
            viewHolder.txtHora.setText(getChild(groupPosition, childPosition).tm + "' - "
                    + getChild(groupPosition, childPosition).Placar_C_Str + " x " + getChild(groupPosition, childPosition).Placar_F_Str);
        } else {
            // Otherwise the cell shows the first five characters of Dt_Ini and then Hr_Ini, so
            // Dt_Ini must be at least five characters long.
            viewHolder.txtHora.setText(getChild(groupPosition, childPosition).Dt_Ini.substring(0, 5)
                    + " - " + getChild(groupPosition, childPosition).Hr_Ini);
        }

        viewHolder.txtCasa.setText(funcoes.formatoValor(getChild(groupPosition, childPosition).Taxa_C));
        viewHolder.txtEmp.setText(funcoes.formatoValor(getChild(groupPosition, childPosition).Taxa_E));
        viewHolder.txtFora.setText(funcoes.formatoValor(getChild(groupPosition, childPosition).Taxa_F));

        // A positive Qtd_Odds shows as a plus sign and the number, e.g. 12 gives + 12. Otherwise
        // the cell is cleared so that a recycled row does not keep another game's count.
        if (campJogos.Qtd_Odds > 0) {
            viewHolder.txtMais.setText("+ " + String.valueOf(campJogos.Qtd_Odds));
        } else {
            viewHolder.txtMais.setText("");
        }

        // There is one call per odd cell. Each call recolors that cell and also both team names.
        // The team names end up the same color from all three calls, because their shading depends
        // only on the game id.
        mudaCor(viewHolder.txtCasa, viewHolder.txtCasaTime, viewHolder.txtVistTime,
                campJogos.Camp_Jog_Id, constantes.TAG_CASA);

        mudaCor(viewHolder.txtEmp, viewHolder.txtCasaTime, viewHolder.txtVistTime,
                campJogos.Camp_Jog_Id, constantes.TAG_EMP);

        mudaCor(viewHolder.txtFora, viewHolder.txtCasaTime, viewHolder.txtVistTime,
                campJogos.Camp_Jog_Id, constantes.TAG_FORA);

        return view;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        ViewHolderGroup viewHolder = null;

        // Header rows use the same holder pattern as game rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expandable_list_view_header,
                    null);
            viewHolder = new ViewHolderGroup();
            convertView.setTag(viewHolder);
            viewHolder.tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
        } else {
            viewHolder = (ViewHolderGroup) convertView.getTag();
        }

        // The count shown comes from getChildrenCount, so this group also needs an entry in
        // listData.
        viewHolder.tvGroup.setText(listGroup.get(groupPosition).Campeonato + " (" + this.getChildrenCount(groupPosition) + ")");

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are reported as not selectable.
        return false;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listData.get(listGroup.get(groupPosition).Camp_Id).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listGroup.get(groupPosition);
    }

    /**
     * Scans every bet-slip item. Any item for partidaId marks both team names, and an item that
     * also has the same Tag_Campo marks this cell and stops the scan. Marked views get the cinza
     * color and the rest get branco, so both colors are always reassigned on recycled rows.
     */
    public void mudaCor(TextView txtCasa, TextView txtTimeCasa, TextView txtTimeVisit, int partidaId, int tagCampo) {

        boolean active = false;
        boolean equipe = false;
        String msg = "";

        for (BilheteItem item : variaveis.bilhete.getItens()) {

            Integer id = item.Camp_Jog_Id;
            if (id.equals(partidaId)) {
                equipe = true;
                if (item.Tag_Campo == tagCampo) {
                    msg = item.Desc_Campo + " - "
                            + funcoes.formatoValor(item.Taxa);
                    active = true;
                    break;
                }
            }
        }

        if (active) {
            txtCasa.setBackgroundColor(ctx.getResources().getColor(R.color.cinza));
        } else {
            txtCasa.setBackgroundColor(ctx.getResources().getColor(R.color.branco));
        }

        if (equipe) {
            txtTimeCasa.setBackgroundColor(ctx.getResources().getColor(R.color.cinza));
            txtTimeVisit.setBackgroundColor(ctx.getResources().getColor(R.color.cinza));
        } else {
            txtTimeCasa.setBackgroundColor(ctx.getResources().getColor(R.color.branco));
            txtTimeVisit.setBackgroundColor(ctx.getResources().getColor(R.color.branco));
        }

    }
}
