/*
 * Backs a list of BilheteItem rows, each showing a game description, a field description, an
 * optional date and an alternating background. Items are appended with addItem and drawn by
 * getView, which inflates bilhete_item_row only for new views. Recycled views reuse the ViewHolder
 * stored in their tag. Ids and positions are the row index.
 */
package br.com.sl7.betmobile.adaptadores;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.sl7.betmobile.R;
import br.com.sl7.betmobile.entidades.BilheteItem;

import java.util.ArrayList;

/**
 * Adaptador para facilitar a população de BilheteItem num ListView
 */

public class BilhetesItensBolaoArrayAdapter extends BaseAdapter {

    private ArrayList<BilheteItem> mData = new ArrayList<>();
    private Activity activity;

    public BilhetesItensBolaoArrayAdapter(Activity a) {
        activity = a;
    }

    public void addItem(BilheteItem bi) {
        mData.add(bi);
        // Makes the attached list redraw with the new count.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public BilheteItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public int getPosition(int i) {
        return i;
    }

    /*
    Implementação do View Holder Pattern
     */
    private class ViewHolder {
        public TextView txtDesc;
        public TextView txtVencedor;
        public TextView txtTaxa;
        public TextView txtData;
        public TextView txtSituacao;
        public LinearLayout layRow;
        public LinearLayout layRowData;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final BilheteItem bi = mData.get(position);

        // The seven lookups run once per new view; recycled views skip inflation and reuse the
        // cached holder.
        if(convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.bilhete_item_row, null);

            holder.txtDesc = (TextView)
                    convertView.findViewById(R.id.txtBilheteRowDesc);
            holder.txtVencedor = (TextView)
                    convertView.findViewById(R.id.txtBilheteRowVencedor);
            holder.txtTaxa= (TextView)
                    convertView.findViewById(R.id.txtBilheteRowTaxa);
            holder.txtData = (TextView)
                    convertView.findViewById(R.id.txtBilheteRowData);
            holder.txtSituacao = (TextView)
                    convertView.findViewById(R.id.txtBilheteRowSituacao);
            holder.layRow = (LinearLayout)
                    convertView.findViewById(R.id.layBilheteItemRow);
            holder.layRowData = (LinearLayout)
                    convertView.findViewById(R.id.layBilheteItemRowData);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtDesc.setText(bi.Desc_Jogo);
        holder.txtVencedor.setText(bi.Desc_Campo);
        // The rate column is always cleared here; no item field feeds it.
        holder.txtTaxa.setText("");

        // Visibility is set in both branches because a recycled row may have hidden the date block
        // for an earlier item. An empty DtHr hides the whole layRowData container instead of
        // showing an empty label.
        if (bi.DtHr.isEmpty()) {
            holder.layRowData.setVisibility(View.GONE);
        } else {
            holder.layRowData.setVisibility(View.VISIBLE);
            holder.txtData.setText(bi.DtHr);
        }

        // Striping follows the position, not the item: position 0 gets light grey, 1 white, 2 grey
        // again. Both colours are set each time so a recycled row never keeps the wrong stripe.
        if ((position % 2)  == 0) {
            holder.layRow.setBackgroundColor(Color.parseColor("#D3D3D3"));
        } else {
            holder.layRow.setBackgroundColor(Color.WHITE);
        }

        return convertView;
    }
}
