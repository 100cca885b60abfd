/*
 * Drives a list of VCadBolaoDet matches in two row layouts chosen by TipoResultado. Type 1 rows
 * show the two team names with two EditTexts for a score; type 2 rows show three cells with the
 * picked one highlighted. Working values live on the items themselves: PLACAR_C_TMP and
 * PLACAR_F_TMP for typed scores and RESULTADO_TMP for the pick, so getView redraws from them each
 * time a row is rebound. Each editable or selectable view carries a tag "choice;position", and the
 * focus listeners parse that tag on focus loss to write the typed score back into the right item.
 */
package br.com.sl7.betmobile.adaptadores;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import br.com.sl7.betmobile.R;
import br.com.sl7.betmobile.entidades.VCadBolaoDet;
import br.com.sl7.betmobile.util.funcoes;

import java.util.ArrayList;

public class VCadBolaoDetAdapter extends BaseAdapter {

    /**
     * Items in insertion order; the positions embedded in view tags index into this list.
     */
    private ArrayList<VCadBolaoDet> mData = new ArrayList<>();
    private Activity activity;

    public VCadBolaoDetAdapter(Activity a) {
        activity = a;
    }

    public void addItem(VCadBolaoDet vcbd) {
        mData.add(vcbd);
        notifyDataSetChanged();
    }

    /**
     * Returns the first item whose CAD_BOLAO_DET_ID matches, or null. addItem does not filter
     * duplicates, so later items with the same id are never returned here.
     */
    public VCadBolaoDet getItemById(int id) {
        for (VCadBolaoDet vcbd : mData) {
            if (vcbd.CAD_BOLAO_DET_ID == id) {
                return vcbd;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public VCadBolaoDet getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public int getPosition(int i) {
        return i;
    }

    /**
     * Builds a watcher whose three callbacks have empty bodies, so attaching it leaves text
     * handling as it was.
     */
    public TextWatcher editPlacarWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int i, int j, int k) {

            }

            @Override
            public void onTextChanged(CharSequence c, int i, int j, int k) {

            }

            @Override
            public void afterTextChanged(Editable e) {

            }
        };
    }

    /*
    Implementação do View Holder Pattern
     */
    private class ViewHolder {
        public TextView txtCasa;
        public TextView txtEmp;
        public TextView txtFora;
        public EditText editCasa;
        public EditText editFora;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 items map to view type 1 and all others to 0, so the list only hands getView a
        // recycled view inflated for the same kind of row, and the cached holder matches its
        // layout.
        return mData.get(position).TipoResultado == 2 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final VCadBolaoDet vcbd = mData.get(position);

        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = activity.getLayoutInflater();
            // The layout is picked from the item's TipoResultado; both layouts provide the three
            // TextViews looked up next.
            if (vcbd.TipoResultado == 1) {
                convertView = inflater.inflate(R.layout.bolao_row_tipo1, null);
            } else if (vcbd.TipoResultado == 2) {
                convertView = inflater.inflate(R.layout.bolao_row_tipo2, null);
            }

            holder.txtCasa = (TextView)
                convertView.findViewById(R.id.txtBolaoRowCasa);
            holder.txtEmp = (TextView)
                convertView.findViewById(R.id.txtBolaoRowEmp);
            holder.txtFora = (TextView)
                convertView.findViewById(R.id.txtBolaoRowFora);

            // Only the score layout has the EditTexts, so a holder built for type 2 keeps both
            // edit fields null. The type 1 branch below only meets holders built from the score
            // layout because the view types keep the two kinds apart.
            if (vcbd.TipoResultado == 1) {
                holder.editCasa = (EditText)
                    convertView.findViewById(R.id.edittBolaoRowCasa);
                holder.editFora = (EditText)
                    convertView.findViewById(R.id.edittBolaoRowFora);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Empty team names still reset the label so a recycled row drops the previous match's
        // name.
        if (vcbd.CasaTime.isEmpty()) {
            holder.txtCasa.setText("");
        } else {
            holder.txtCasa.setText(vcbd.CasaTime);
        }

        holder.txtEmp.setText(" x ");

        if (vcbd.VisitTime.isEmpty()) {
            holder.txtFora.setText("");
        } else {
            holder.txtFora.setText(vcbd.VisitTime);
        }

        if (vcbd.TipoResultado == 1) {
            // Tags are rewritten on every bind because a recycled EditText may have belonged to
            // another position: "1;4" marks the first score of item 4 and "2;4" its second score.
            holder.editCasa.setTag("1;" + position);
            holder.editFora.setTag("2;" + position);

            // A negative temporary score means none was entered yet and is shown blank; 0 is a
            // real score and is shown as "0".
            if (vcbd.PLACAR_C_TMP >= 0) {
                holder.editCasa.setText(String.valueOf(vcbd.PLACAR_C_TMP));
            } else {
                holder.editCasa.setText("");
            }

            if (vcbd.PLACAR_F_TMP >= 0) {
                holder.editFora.setText(String.valueOf(vcbd.PLACAR_F_TMP));
            } else {
                holder.editFora.setText("");
            }

            // A new listener replaces the previous one on each bind. The value is saved only when
            // the field loses focus (b false), so typing alone does not touch the item.
            holder.editCasa.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (!b) {
                        String id = "";
                        int index;
                        try {
                            // getTag returns the "choice;position" string set above; if the cast
                            // fails, id stays empty and nothing is written.
                            id = (String) view.getTag();
                        } catch (Exception ex) {
                        }
                        if (!id.isEmpty()) {
                            String tagId[] = id.split(";");
                            String tip = tagId[0];
                            if (tip.equals("1") || tip.equals("X") || tip.equals("2")) {
                                // The position comes from the tag rather than the captured
                                // position, so the write goes to the item this view is currently
                                // bound to. For example, tag "1;3" with text "2" sets item 3's
                                // PLACAR_C_TMP to 2.
                                index = funcoes.tentaParaInteger(tagId[1]);
                                if (mData.get(index).TipoResultado == 1) {
                                    EditText edit = (EditText) view;
                                    int val = -1;
                                    // Blank or non-numeric text leaves val at -1, so clearing a
                                    // field keeps the previously stored score instead of erasing
                                    // it.
                                    try {
                                        val = Integer.parseInt(edit.getText().toString());
                                    } catch (NumberFormatException ex) {
                                    }
                                    if (val >= 0) {
                                        // An "X" tag passes the check above but matches neither
                                        // branch, so only "1" and "2" tags store a value.
                                        if (tip.equals("1")) {
                                            mData.get(index).PLACAR_C_TMP = val;
                                        }
                                        if (tip.equals("2")) {
                                            mData.get(index).PLACAR_F_TMP = val;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });

            // Same save-on-focus-loss logic as the first field; with its "2;position" tag only the
            // PLACAR_F_TMP branch applies.
            holder.editFora.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (!b) {
                        String id = "";
                        int index;
                        try {
                            id = (String) view.getTag();
                        } catch (Exception ex) {
                        }
                        if (!id.isEmpty()) {
                            String tagId[] = id.split(";");
                            String tip = tagId[0];
                            if (tip.equals("1") || tip.equals("X") || tip.equals("2")) {
                                index = funcoes.tentaParaInteger(tagId[1]);
                                if (mData.get(index).TipoResultado == 1) {
                                    EditText edit = (EditText) view;
                                    int val = -1;
                                    try {
                                        val = Integer.parseInt(edit.getText().toString());
                                    } catch (NumberFormatException ex) {
                                    }
                                    if (val >= 0) {
                                        if (tip.equals("1")) {
                                            mData.get(index).PLACAR_C_TMP = val;
                                        }
                                        if (tip.equals("2")) {
                                            mData.get(index).PLACAR_F_TMP = val;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } else if (vcbd.TipoResultado == 2) {
            // Type 2 cells carry the same "choice;position" tag format, with X marking the middle
            // cell.
            holder.txtCasa.setTag("1;" + position);
            holder.txtEmp.setTag("X;" + position);
            holder.txtFora.setTag("2;" + position);

            // Exactly one of the three cells turns grey when RESULTADO_TMP is "1", "X" or "2", and
            // all three stay white for any other value. Each cell is set in both branches so a
            // recycled row loses an old highlight.
            if (vcbd.RESULTADO_TMP.equals("1")) {
                holder.txtCasa.setBackgroundColor(activity.getResources().
                        getColor(R.color.cinza));
            } else {
                holder.txtCasa.setBackgroundColor(activity.getResources().
                        getColor(R.color.branco));
            }

            if (vcbd.RESULTADO_TMP.equals("X")) {
                holder.txtEmp.setBackgroundColor(activity.getResources().
                        getColor(R.color.cinza));
            } else {
                holder.txtEmp.setBackgroundColor(activity.getResources().
                        getColor(R.color.branco));
            }

            if (vcbd.RESULTADO_TMP.equals("2")) {
                holder.txtFora.setBackgroundColor(activity.getResources().
                        getColor(R.color.cinza));
            } else {
                holder.txtFora.setBackgroundColor(activity.getResources().
                        getColor(R.color.branco));
            }
        }

        return convertView;
    }
}
