/*
 * Feeds CadBolao entries to a spinner-style list, showing each one's toString() in the platform's
 * simple dropdown row. addItem refuses entries whose Id is already present, so getItemById and
 * getIndexById each find at most one match per Id.
 */
package br.com.sl7.betmobile.adaptadores;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.sl7.betmobile.entidades.CadBolao;

import java.util.ArrayList;

public class CadBolaoAdapter extends BaseAdapter {

    private ArrayList<CadBolao> mData = new ArrayList<>();
    private Activity activity;

    public CadBolaoAdapter(Activity a) {
        activity = a;
    }

    /**
     * Adding an entry whose Id is already stored does nothing and triggers no refresh; adding Id 7
     * twice keeps only the first object.
     */
    public void addItem(CadBolao cb) {
        CadBolao chk = getItemById(cb.Id);
        if (chk == null) {
            mData.add(cb);
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan in list order that stops at the first item with the given Id; -1 when none has it.
     */
    public int getIndexById(int id) {
        int index = -1;
        for (CadBolao cb : mData) {
            index++;
            if (cb.Id == id) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Linear scan returning the first stored entry with this Id, or null when none matches;
     * addItem relies on that null to decide whether to insert.
     */
    public CadBolao getItemById(int id) {
        for (CadBolao cb : mData) {
            if (cb.Id == id) {
                return cb;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public CadBolao getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public int getPosition(int i) {
        return i;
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
        View row;
        CadBolao cb = mData.get(position);

        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // The platform dropdown layout's root is itself a TextView, which is why the row can
            // be cast directly below. Passing parent with attachToRoot false gives the row layout
            // params from the list without attaching it.
            row = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        } else {
            row = convertView;
        }

        TextView tv = (TextView) row;
        tv.setText(cb.toString());

        return row;
    }
}
