/*
 * Backs a list of Bilhetes rows. Callers append tickets with addItem, which stores them in mData
 * and tells the attached list to refresh; the list then calls getCount and getView to build each
 * row. getView inflates bilhete_bolao_item_row only for new views and caches its four TextViews in
 * a ViewHolder kept as the view's tag. On every bind it sets the text colour from the ticket's
 * status and fills code, client, hit count and status text. Item ids and positions are simply the
 * row index.
 */
package br.com.sl7.betmobile.adaptadores;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.sl7.betmobile.R;
import br.com.sl7.betmobile.entidades.Bilhetes;

import java.util.ArrayList;

/**
 * Adaptador para facilitar a população de Bilhetes num ListView
 */

public class BilhetesBolaoArrayAdapter extends BaseAdapter {

    /**
     * Rows in insertion order; a row's position is its index here, and getItem, getItemId and
     * getView all rely on that.
     */
    private ArrayList<Bilhetes> mData = new ArrayList<>();
    /**
     * Supplies the layout inflater and the colour resources used in getView.
     */
    private Activity activity;

    public BilhetesBolaoArrayAdapter(Activity a) {
        activity = a;
    }

    public void addItem(Bilhetes b) {
        mData.add(b);
        // Without this call an attached ListView keeps showing the old count until something else
        // triggers a redraw.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Bilhetes getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so no ticket field takes part and the id follows the row,
        // not the ticket.
        return i;
    }

    public int getPosition(int i) {
        return i;
    }

    /*
    Implementação do View Holder Pattern
     */
    private class ViewHolder {
        public TextView txtCodigo;
        public TextView txtCliente;
        public TextView txtQtdAcertos;
        public TextView txtStatus;
    }

    @Override
    public int getItemViewType(int position) {
        // A single layout serves every row, so any recycled view can be reused for any position.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Bilhetes b = mData.get(position);

        // Only a fresh view pays for inflation and findViewById; a recycled one gets its holder
        // back from the tag set below.
        if(convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.bilhete_bolao_item_row, null);

            holder.txtCodigo = (TextView)
                    convertView.findViewById(R.id.txtCaixaBolaoRowCodigo);
            holder.txtCliente = (TextView)
                    convertView.findViewById(R.id.txtCaixaBolaoRowCliente);
            holder.txtQtdAcertos = (TextView)
                    convertView.findViewById(R.id.txtCaixaBolaoRowQtdAcertos);
            holder.txtStatus = (TextView)
                    convertView.findViewById(R.id.txtCaixaBolaoRowStatus);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Colour is chosen on every bind, including the default branch, because a recycled row
        // keeps whatever colour its previous ticket set. Status 2 gives grey, 6 red, 5 green and
        // any other value black, applied to all four fields alike.
        if (b.status == 2) {
            holder.txtCodigo.setTextColor(activity.getResources().getColor(R.color.cinza));
            holder.txtCliente.setTextColor(activity.getResources().getColor(R.color.cinza));
            holder.txtQtdAcertos.setTextColor(activity.getResources().getColor(R.color.cinza));
            holder.txtStatus.setTextColor(activity.getResources().getColor(R.color.cinza));
        } else if (b.status == 6) {
            holder.txtCodigo.setTextColor(activity.getResources().getColor(R.color.vermelho));
            holder.txtCliente.setTextColor(activity.getResources().getColor(R.color.vermelho));
            holder.txtQtdAcertos.setTextColor(activity.getResources().getColor(R.color.vermelho));
            holder.txtStatus.setTextColor(activity.getResources().getColor(R.color.vermelho));
        } else if (b.status == 5) {
            holder.txtCodigo.setTextColor(activity.getResources().getColor(R.color.verde));
            holder.txtCliente.setTextColor(activity.getResources().getColor(R.color.verde));
            holder.txtQtdAcertos.setTextColor(activity.getResources().getColor(R.color.verde));
            holder.txtStatus.setTextColor(activity.getResources().getColor(R.color.verde));
        } else {
            holder.txtCodigo.setTextColor(activity.getResources().getColor(R.color.preto));
            holder.txtCliente.setTextColor(activity.getResources().getColor(R.color.preto));
            holder.txtQtdAcertos.setTextColor(activity.getResources().getColor(R.color.preto));
            holder.txtStatus.setTextColor(activity.getResources().getColor(R.color.preto));
        }

        // Empty strings still reset the text so a reused row does not show the previous ticket's
        // code; a ticket with code "123" and vivo == 1 shows "123 (vivo)".
        if (b.codigoFormatado.isEmpty()) {
            holder.txtCodigo.setText("");
        } else {
            if (b.vivo == 1) {
                holder.txtCodigo.setText(b.codigoFormatado + " (vivo)");
            } else {
                holder.txtCodigo.setText(b.codigoFormatado);
            }
        }

        if (b.cliente.isEmpty()) {
            holder.txtCliente.setText("");
        } else {
            holder.txtCliente.setText(b.cliente);
        }

        // A hit count of zero is left blank rather than printed as 0, while for example 3 is shown
        // as "3".
        if (b.Qtd_Acertos == 0) {
            holder.txtQtdAcertos.setText("");
        } else {
            holder.txtQtdAcertos.setText(String.valueOf(b.Qtd_Acertos));
        }

        if (b.statusCalc.isEmpty()) {
            holder.txtStatus.setText("");
        } else {
            holder.txtStatus.setText(b.statusCalc);
        }

        return convertView;
    }
}
