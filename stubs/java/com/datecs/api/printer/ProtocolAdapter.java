/*
 * Stand-in for the printer maker's SDK (a device's library, not served): what
 * util/impressoraBluetooth calls. It has no framing protocol, so the printer is always driven raw.
 */
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolAdapter {

    public interface ChannelListener {
        void onPaperReady(boolean state);

        void onOverHeated(boolean state);

        void onLowBattery(boolean state);

        void onReadCard();

        void onReadEncryptedCard();

        void onReadBarcode();
    }

    public class Channel {

        public void setListener(ChannelListener listener) {
        }

        public void pullEvent() throws IOException {
        }

        public InputStream getInputStream() {
            return in;
        }

        public OutputStream getOutputStream() {
            return out;
        }
    }

    private final InputStream in;
    private final OutputStream out;

    public ProtocolAdapter(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    /**
     * Always false here, whereas the SDK asks the connected printer whether it speaks its framing
     * protocol; callers therefore use the raw streams.
     */
    public boolean isProtocolEnabled() {
        return false;
    }

    public Channel getChannel(int id) {
        return new Channel();
    }

    public InputStream getRawInputStream() {
        return in;
    }

    public OutputStream getRawOutputStream() {
        return out;
    }

    public void release() {
    }
}
