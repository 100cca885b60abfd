/*
 * Backs a list view of device entries, each a DeviceNode holding a name, an address and an icon
 * resource. add appends an entry, clear empties the list and find looks one up by address. getView
 * inflates device_node rows or reuses recycled ones, and fills the icon, name and address views.
 * None of these methods notifies the list view of a change, so the caller has to do that after add
 * or clear.
 */
package br.com.sl7.betmobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {

    private Context ctx;
    private List<DeviceNode> mNodeList;

    public DeviceAdapter(Context context) {
        mNodeList = new ArrayList<DeviceNode>();
        ctx = context;
    }

    @Override
    public int getCount() {
        return mNodeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id stays valid only until the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row view is inflated; a recycled one is refilled, so every field must be
        // set below.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(ctx);
            convertView = mInflater.inflate(R.layout.device_node, null);
        }

        DeviceNode node = (DeviceNode) getItem(position);

        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(node.getIcon());

        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText( node.getName() );

        TextView address = (TextView) convertView.findViewById(R.id.address);
        address.setText( node.getAddress() );

        return convertView;
    }

    public void add(String name, String address, int icon) {
        DeviceNode node = new DeviceNode(name, address, icon);
        mNodeList.add(node);
    }

    public void clear() {
        mNodeList.clear();
    }

    /**
     * Linear search that returns the first node whose address equals the argument, or null if none
     * does. The argument must not be null, because equals is called on it.
     */
    public DeviceNode find(String address) {
        for (DeviceNode node : mNodeList) {
            if (address.equals(node.getAddress())) {
                return node;
            }
        }
        return null;
    }

}
