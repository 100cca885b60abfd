/*
 * Shows a list of Bluetooth devices and returns the chosen device's address to the activity that
 * started it. Bonded devices are listed at creation, and a scan adds or updates rows through the
 * broadcast receiver as devices are found. Tapping a row, or pressing connect with a typed
 * address, finishes with RESULT_OK and the address under EXTRA_DEVICE_ADDRESS; otherwise the
 * result stays RESULT_CANCELED, or becomes 1 on Back. The typed address is saved to default shared
 * preferences on destroy and restored into the field on the next create.
 */
package br.com.sl7.betmobile;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Set;

public class ActDeviceList extends AppCompatActivity {

    /**
     * Both constants hold the same text; one keys the result Intent extra and the other the stored
     * preference.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static String PREF_DEVICE_ADDRESS = "device_address";
    EditText device_address;
    private BluetoothAdapter mBtAdapter;
    private DeviceAdapter mDevicesAdapter;

    /**
     * Discovery is cancelled before returning, and an address that fails checkBluetoothAddress is
     * ignored, leaving the list open.
     */
    private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            mBtAdapter.cancelDiscovery();
            DeviceNode node = (DeviceNode) mDevicesAdapter.getItem(position);
            String address = node.getAddress();
            if (BluetoothAdapter.checkBluetoothAddress(address)) {
                finishActivityWithResult(address);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);

        device_address=(EditText) findViewById(R.id.device_address);
        // Hides the keyboard so the address field does not raise it when the screen opens.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(device_address.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Set first so any finish without a selection reports cancellation to the caller.
        setResult(Activity.RESULT_CANCELED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setFinishOnTouchOutside exists only from Honeycomb on; it keeps a touch outside from
            // closing the screen.
            setFinishOnTouchOutside(false);
        }

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        mDevicesAdapter = new DeviceAdapter(this);

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        final EditText addrView = (EditText) findViewById(R.id.device_address);
        addrView.setText(sp.getString(PREF_DEVICE_ADDRESS, ""));

        Button connectButton = (Button) findViewById(R.id.connect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is returned as is, without the address check applied to list
                // taps.
                String address = addrView.getText().toString();

                finishActivityWithResult(address);
            }
        });

        ListView pairedListView = (ListView) findViewById(R.id.devices_list);
        pairedListView.setAdapter(mDevicesAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);

        Button scanButton = (Button) findViewById(R.id.scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
            }
        });

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // One receiver serves both actions; onReceive tells them apart by the intent action.
        registerReceiver(mReceiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);

        // List bonded devices only when the adapter is available and enabled
        if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
            findViewById(R.id.scanLayout).setVisibility(View.GONE);
        }
        else {
            Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    mDevicesAdapter.add(device.getName(), device.getAddress(), R.drawable.bluetooth_paired);
                }
            }
            findViewById(R.id.title_disabled).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stores the field's text, whether the result came from the field or from a list tap.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = sp.edit();
        EditText addrView = (EditText) findViewById(R.id.device_address);
        editor.putString(PREF_DEVICE_ADDRESS, addrView.getText().toString());
        editor.commit();

        // Errors from cancelling discovery or unregistering the receiver are swallowed so teardown
        // always completes.
        if (mBtAdapter != null) {
            try {
                mBtAdapter.cancelDiscovery();
            }
            catch (Exception e) {
            }
        }
        try {
            unregisterReceiver(mReceiver);
        }
        catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reports result code 1 instead of RESULT_CANCELED, letting the caller tell it
            // apart from other exits.
            setResult(1);
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void finishActivityWithResult(String address) {
        // Create the result Intent and include the MAC address
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

        // Set result and finish this Activity
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void doDiscovery() {
        // The scan controls stay hidden until ACTION_DISCOVERY_FINISHED arrives and the receiver
        // shows them again.
        setProgressBarIndeterminateVisibility(true);
        setTitle("Procurando dispositivos");
        findViewById(R.id.scanLayout).setVisibility(View.GONE);

        // An ongoing discovery is cancelled first so the scan restarts.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }

        mBtAdapter.startDiscovery();
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        // Procura por dispositivos na DESCOBERTA
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                int icon = R.drawable.bluetooth;
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                boolean paired = (btDevice.getBondState() == BluetoothDevice.BOND_BONDED);
                if (paired) {
                    icon = R.drawable.bluetooth_paired;
                }
                // Lookup by address avoids duplicate rows: a device already listed, such as a
                // bonded one, has its name and icon refreshed instead.
                DeviceNode node = mDevicesAdapter.find(btDevice.getAddress());
                if (node == null) {
                    mDevicesAdapter.add(btDevice.getName(), btDevice.getAddress(), icon);
                }
                else {
                    node.setName(btDevice.getName());
                    node.setIcon(icon);
                }
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Ends the scan state by restoring the title and the scan controls hidden in
                // doDiscovery.
                setProgressBarIndeterminateVisibility(false);
                setTitle("Selecione um dispositivo para conectar");
                findViewById(R.id.scanLayout).setVisibility(View.VISIBLE);
            }
        }
    };
}
