/*
 * Shows the act_aposta layout when the activity is created and adds no behaviour of its own.
 */
package br.com.sl7.betmobile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ActAposta extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_aposta);
    }
}
