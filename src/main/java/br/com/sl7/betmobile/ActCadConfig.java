/*
 * Shows and saves the local settings for reduced print speed and print layout. Each change is
 * written at once to the static variaveis fields and, through RepConfigLocal, to the SQLite
 * config. On creation it also opens ActDeviceList. A device picked there has its address saved,
 * and the printer connections are started with it.
 */
package br.com.sl7.betmobile;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import br.com.sl7.betmobile.database.Database;
import br.com.sl7.betmobile.entidades.ConfigLocal;
import br.com.sl7.betmobile.repositorios.RepConfigLocal;
import br.com.sl7.betmobile.util.constantes;
import br.com.sl7.betmobile.util.variaveis;

public class ActCadConfig extends AppCompatActivity implements View.OnClickListener {
    Database db;
    SQLiteDatabase conn;
    ArrayAdapter<String> adpModImp;
    Spinner spnModImp;
    ConfigLocal configLocal;
    CheckBox ckVelocImpRed;

    RepConfigLocal repConfigLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cad_config);

        // The writable connection is kept in a field because the repository uses it for every save
        // made while the screen is open.
        db = new Database(this);
        conn = db.getWritableDatabase();

        repConfigLocal = new RepConfigLocal(conn);
        configLocal=repConfigLocal.buscarConfig();

        ckVelocImpRed = (CheckBox) findViewById(R.id.ckVelocImpRed);
        // The setting is stored as 1 for checked and 0 for unchecked.
        ckVelocImpRed.setChecked(configLocal.Veloc_Imp_Red==1);
        ckVelocImpRed.setOnClickListener(this);

        adpModImp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adpModImp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Mod_Imp is used directly as the spinner position, so the stored values 0 to 4 stand for
        // these entries in this order.
        adpModImp.add("48 Colunas");
        adpModImp.add("32 Colunas");
        adpModImp.add("48 Colunas com fonte reduzida");
        adpModImp.add("32 Colunas com fonte reduzida");
        adpModImp.add("24 Colunas");

        spnModImp = (Spinner) findViewById(R.id.spnModImp);
        spnModImp.setAdapter(adpModImp);
        spnModImp.setSelection(configLocal.Mod_Imp);
        spnModImp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int posicao, long id) {
                // Each selection updates both the in-memory setting and the stored config at once,
                // with no separate save step.
                variaveis.Mod_Imp = posicao;
                configLocal.Mod_Imp = posicao;
                repConfigLocal.alterar(configLocal);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The device list is opened every time this screen is created, before the user changes any
        // setting.
        waitForConnection();
    }

    @Override
    public void onClick(View v) {
        if (v == ckVelocImpRed) {
            if (ckVelocImpRed.isChecked()) {
                variaveis.Veloc_Imp_Red = 1;
            } else {
                variaveis.Veloc_Imp_Red = 0;
            }
            configLocal.Veloc_Imp_Red=variaveis.Veloc_Imp_Red;
            repConfigLocal.alterar(configLocal);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the device list is cancelled, the stored printer address stays as it was.
        if (requestCode == constantes.REQUEST_GET_DEVICE && resultCode == RESULT_OK) {
            configLocal.Mac_Imp = data.getStringExtra(ActDeviceList.EXTRA_DEVICE_ADDRESS);
            repConfigLocal.alterar(configLocal);
            // Both printer objects are asked to connect; only imp receives the new address
            // directly.
            variaveis.imp2.connectPrinter();
            variaveis.imp.establishBluetoothConnection(configLocal.Mac_Imp);
        }
    }

    public synchronized void waitForConnection() {
        Intent i = new Intent(ActCadConfig.this, ActDeviceList.class);
        startActivityForResult(i, constantes.REQUEST_GET_DEVICE);
    }
}
