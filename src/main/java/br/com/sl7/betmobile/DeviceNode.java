package br.com.sl7.betmobile;

/**
 * One Bluetooth device in the list of ActDeviceList: its name, its address and the icon that
 * tells a paired device from a discovered one.
 */
public class DeviceNode {

    private String name;
    private String address;
    private int icon;

    public DeviceNode(String name, String address, int icon) {
        this.name = name;
        this.address = address;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
