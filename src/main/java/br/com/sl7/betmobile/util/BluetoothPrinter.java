/*
 * Drives a Bluetooth receipt printer by writing ESC/POS-style byte commands to an RFCOMM socket.
 * connectPrinter tries each bonded device in turn and keeps the first socket that connects;
 * connected then gates every public output method. Text, line feeds, alignment, print modes,
 * barcodes and QR codes are each written straight to the shared output stream. Bold, underline,
 * tall, wide and small share one mode byte in estilo, so they combine. disconnectPrinter closes
 * the streams and socket.
 */
package br.com.sl7.betmobile.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothPrinter
{
	/**
	 * Sent as the GS H value in printBarcode's header; it is the only value the class uses there.
	 */
	public static final int HRI_NONE = 0x00;

	/**
	 * Written as the type byte of the GS k command; printBarcode rejects any value not listed
	 * here.
	 */
	public static final int BARCODE_UPCA 			= 0x41;
	public static final int BARCODE_UPCE 			= 0x42;
	public static final int BARCODE_EAN13 			= 0x43;
	public static final int BARCODE_EAN8 			= 0x44;
	public static final int BARCODE_CODE93 			= 0x48;
	public static final int BARCODE_CODE128 			= 0x49;
	public static final int BARCODE_PDF417 			= 0x4A;
	public static final int BARCODE_CODE128AUTO 		= 0x4B;
	public static final int BARCODE_EAN128 			= 0x4C;
	public static final int BARCODE_ITF 				= 0x46;
	public static final int BARCODE_CODE39 			= 0x45;
	public static final int BARCODE_CODABAR 		= 0x47;

	/**
	 * Socket and streams are set by findBluetoothDevice and closed by disconnectPrinter; output
	 * methods use outputStream only while connected is true.
	 */
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothSocket bluetoothSocket;
	private BluetoothDevice bluetoothDevice;

	private OutputStream outputStream;
	private InputStream inputStream;

	private byte[] readBuffer;
	private int readBufferPosition;

	private volatile boolean stopWorker;

	private Context ctx;

	/**
	 * Set only by connectPrinter from the socket state and cleared by disconnectPrinter; while
	 * false, output calls return silently.
	 */
	private boolean connected;
	/**
	 * Holds the name of the last device tried, possibly with " (desligada)" appended, or a status
	 * text.
	 */
	private String description;

	/**
	 * A new instance is disconnected; connectPrinter must run before anything is printed.
	 */
	public BluetoothPrinter(Context ctx){

		this.ctx = ctx;

		this.connected = false;
		this.description = "";
	}

	public void printData( String data ) throws IOException {
		this.printData(data, true);
	}

	/**
	 * An empty string sends nothing, not even the newline, and output while disconnected is
	 * dropped silently.
	 */
	public void printData( String data, boolean newline ) throws IOException {

		if (!data.isEmpty()) {

			if (connected) {

				// Accented letters are replaced by plain ones before getBytes, so the mapped
				// characters reach the printer as single ASCII bytes.
				data = removeAccents(data);

				if (newline)
					data += "\n";

				outputStream.write(data.getBytes());
			}
		}
	}

	/**
	 * Writes count LF bytes one by one; zero or negative counts do nothing.
	 */
	public void newLine( int count ) throws IOException
	{
		if ( (count > 0) && (connected) ) {

			for (int i = 0; i < count; i++)
				outputStream.write(0x0A);

		}
	}

	private void printBarcode( int type, byte[] data ) throws IOException {

		if ( (data != null) && (connected) ) {

			try {

				// Header length when the type byte is followed by three bytes (length plus two
				// extra); the plain-length branch lowers it to 19.
				int offset = 21;
				int dataSize = data.length;
				// Sized for the largest header, so data never overflows; unused tail bytes are
				// simply not written.
				byte[] bytes = new byte[dataSize + 21];

				bytes[0] = (byte) 27; bytes[1] = (byte) 97; bytes[2] = (byte) 1; // ALIGN_CENTER
				bytes[3] = (byte) 29; bytes[4] = (byte) 119; bytes[5] = (byte) 2; // Barcode width
				bytes[6] = (byte) 29; bytes[7] = (byte) 104; bytes[8] = (byte) 100; // Barcode height
				bytes[9] = (byte) 29; bytes[10] = (byte) 72; bytes[11] = (byte) HRI_NONE;
				bytes[12] = (byte) 29; bytes[13] = (byte) 102; bytes[14] = (byte) 1;

				// Length rules are checked before anything is sent, so an invalid code writes no
				// bytes at all.
				switch (type) {
					case BARCODE_PDF417:
						if ((data.length < 1) || (data.length > 1000))
							throw new IllegalArgumentException("The length of PDF417 barcode data must be between 1 and 1000 symbols");
						break;
					case BARCODE_UPCA:
						if (data.length != 11)
							throw new IllegalArgumentException("The length of UPCA barcode data must be 11 symbols");
						break;
					case BARCODE_EAN8:
						if (data.length != 7)
							throw new IllegalArgumentException("The length of EAN8 barcode data must be 7 symbols");
						break;
					case BARCODE_EAN13:
						if (data.length != 12)
							throw new IllegalArgumentException("The length of EAN13 barcode data must be 12 symbols");
						break;
					case BARCODE_UPCE:
						if (data.length != 11)
							throw new IllegalArgumentException("The length of UPCE barcode data must be 11 symbols");
						break;
					case BARCODE_CODE39:
					case BARCODE_CODE93:
					case BARCODE_CODE128:
					case BARCODE_CODABAR:
					case BARCODE_ITF:
					case BARCODE_EAN128:
					case BARCODE_CODE128AUTO:
						if ((data.length < 1) || (data.length > 255))
							throw new IllegalArgumentException("The length of barcode data must be between 1 and 255 symbols");
						break;
					default:
						throw new IllegalArgumentException("Invalid barcode type"); // Error information
				}

				// GS k
				bytes[15] = 0x1D;
				bytes[16] = 0x6B;
				bytes[17] = (byte) type;

				// Data not already starting with '{' gets "{B" prepended and counted in the length
				// byte: "123" gives 5, then '{', 'B', the 3 data bytes, 24 bytes in all.
				if ((type == BARCODE_CODE128) && (data[0] != '{')) {

					bytes[18] = (byte) (data.length + 2);
					bytes[19] = '{';
					bytes[20] = 'B';

				} else if (type == BARCODE_PDF417) {

					// A zero byte, then the length low byte first: 300 bytes gives 0x2C then 0x01.
					bytes[18] = (byte) 0x00;
					bytes[19] = (byte) (data.length & 0xFF);
					bytes[20] = (byte) ((data.length >> 8) & 0xFF);
				} else {
					// Other types send one length byte: CODE39 "ABC" gives 3 at index 18, data at
					// 19 to 21, and 22 of the 24 allocated bytes are written.
					offset = 19;

					bytes[18] = (byte) data.length;
				}

				for (int i=0; i<data.length; i++)
					bytes[offset++] = data[i];

				// offset now equals the number of bytes filled, which is why only that prefix is
				// sent.
				outputStream.write(bytes, 0, offset);

			} catch (Exception ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	/**
	 * Empty strings are skipped; the byte version checks the connection.
	 */
	public void printBarcode( int type, String data ) throws IOException
	{
		if (!data.isEmpty()) {
			this.printBarcode(type, data.getBytes());
		}
	}

	/**
	 * Ten header bytes followed by the data: 20 data bytes give length bytes 20 and 0, 30 bytes in
	 * all. Unlike the other writers it does not test connected, so it is reached only through the
	 * public overload.
	 */
	private void printQRCode( int modulesize, int errorlevel, byte[] data ) throws IOException {

		int offset = 0;

		byte[] bytes = new byte[data.length + 10];

		bytes[offset++] = 0x1B; bytes[offset++] = 0x61; bytes[offset++] = 0x01; // ALIGN_CENTER
		bytes[offset++] = 0x1D; bytes[offset++] = 0x51; bytes[offset++] = 0x06; // GS Q 6

		bytes[offset++] = (byte) (modulesize);
		bytes[offset++] = (byte) (errorlevel);
		// The length is split into low byte then high byte.
		bytes[offset++] = (byte) (data.length);
		bytes[offset++] = (byte) (data.length >> 8);

		for (int i=0; i<data.length; i++)
			bytes[offset++] = data[i];

		outputStream.write(bytes);
	}

	public void printQRCode( int modulesize, int errorlevel, String data ) throws IOException {

		if ((!data.isEmpty()) && (connected)) {
			this.printQRCode(modulesize, errorlevel, data.getBytes());
		}

	}

	// ESC ! n sets every print mode at once, so the modes are kept in one byte, as in
	// impressoraBluetooth: each call sets or clears its own bit and sends the whole byte.
	private byte estilo = 0;

	/**
	 * Sets or clears one bit in the shared mode byte and returns the new value: bold on (0x08)
	 * then underline on (0x80) gives 0x88, and bold off afterwards leaves 0x80.
	 */
	private byte estilo(boolean ativo, int bit) {
		estilo = (byte) (ativo ? (estilo | bit) : (estilo & ~bit));
		return estilo;
	}

	public void reset() throws IOException
	{
		if (connected) {

			byte[] bytes = {27, 33, 0, 27, 73, 0};
			// Keeps the cached mode byte equal to the ESC ! 0 just sent, so later style calls do
			// not restore old bits.
			estilo = 0;

			outputStream.write(bytes);

		}
	}

	public void left() throws IOException
	{
		if (connected) {
			byte[] bytes = {27, 97, 0};

			outputStream.write(bytes);
		}
	}

	public void center() throws IOException
	{
		if (connected) {
			byte[] bytes = {27, 97, 1};

			outputStream.write(bytes);
		}
	}

	public void right() throws IOException
	{
		if (connected) {
			byte[] bytes = {27, 97, 2};

			outputStream.write(bytes);
		}
	}

	public void italic( boolean italic ) throws IOException
	{
		if (connected) {

			byte[] bytes = {27, 73, (byte) (italic ? 1 : 0)};

			outputStream.write(bytes);
		}
	}

	public void bold( boolean bold ) throws IOException
	{
		if (connected) {

			byte[] bytes = {27, 33, estilo(bold, 0x08)};

			outputStream.write(bytes);
		}
	}

	public void underline( boolean underline ) throws IOException
	{
		if (connected) {

			byte[] bytes = {27, 33, estilo(underline, 0x80)};

			outputStream.write(bytes);
		}
	}

	public void high( boolean high ) throws IOException
	{
		if (connected) {

			byte[] bytes = {27, 33, estilo(high, 0x10)};

			outputStream.write(bytes);
		}
	}

	public void wide( boolean wide ) throws IOException
	{
		if (connected) {

			byte[] bytes = {27, 33, estilo(wide, 0x20)};

			outputStream.write(bytes);
		}
	}

	public void small( boolean small ) throws IOException
	{
		if (connected) {

			byte[] bytes = {27, 33, estilo(small, 0x01)};

			outputStream.write(bytes);
		}
	}

	/**
	 * Writes a block of 1024 zero bytes and then flushes the stream.
	 */
	public void flush() throws IOException
	{
		if (connected) {
			byte[] bytes = new byte[1024];

			outputStream.write(bytes);
			outputStream.flush();
		}
	}

	public boolean isConnected()
	{
		return this.connected;
	}

	public String getDescription()
	{
		return this.description;
	}

	/**
	 * Each call drops any current link and searches again; the Toasts require ctx to be usable
	 * from the calling thread.
	 */
	public void connectPrinter()
	{
		Toast.makeText(this.ctx, "Procurando impressora.", Toast.LENGTH_SHORT).show();
		this.findBluetoothDevice();
		// Derived from the socket left by the search: when every device fails, the last socket is
		// closed, so this is false.
		this.connected = ( (bluetoothSocket!=null) && (bluetoothSocket.isConnected()) );
		if (this.connected)
			Toast.makeText(this.ctx, "Impressora selecionada: " + this.getDescription(), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this.ctx, "Impressora não encontrada.", Toast.LENGTH_SHORT).show();
	}

	public void disconnectPrinter()
	{
		try {

			// Cleared first, so output calls stop writing even if closing a stream then throws.
			this.connected = false;

			stopWorker = true;

			if (outputStream != null)
				outputStream.close();

			if (inputStream != null)
				inputStream.close();

			if (bluetoothSocket != null)
				bluetoothSocket.close();

			// Overwritten by findBluetoothDevice as soon as a device is tried.
			this.description = "Printer Disconnected.";

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void findBluetoothDevice()
	{
		String msg;

		// Closes the previous socket and streams before they are replaced.
		this.disconnectPrinter();

		try {

			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (bluetoothAdapter != null) {
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

				if(pairedDevices.size() > 0) {

					// tenta conectar em cada dispositivo pareado ate o primeiro que responder
					for (BluetoothDevice device : pairedDevices) {

						msg = device.getName();
						this.description = msg;

						bluetoothDevice = device;

						if (bluetoothDevice != null) {

							try {

								UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
								bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
								// Blocks until the connection succeeds or throws; a failure moves
								// on to the next device.
								bluetoothSocket.connect();

								outputStream = bluetoothSocket.getOutputStream();
								inputStream = bluetoothSocket.getInputStream();

								if ((bluetoothSocket != null) && (bluetoothSocket.isConnected())) {
									this.reset();
									this.left();
									break;
								}

							} catch (Exception ex) {

								// Closes the half-open socket from the failed attempt before the
								// next device is tried.
								try {
									bluetoothSocket.close();
								} catch (Exception e) {
									e.printStackTrace();
								}

								// This message text marks the device as switched off in the
								// description; other errors are only logged.
								if (ex.getMessage().indexOf("socket might closed") >= 0) {
									msg = msg + " (desligada)";
									this.description = msg;
								} else {
									ex.printStackTrace();
								}
							}
						}
					}
				}

				// Shown whenever more than one device is bonded, even after a successful
				// connection.
				if (pairedDevices.size() > 1) {
					Toast.makeText(this.ctx, "Foram encontrados mais de 1 dispositivo Bluetooth conectados.", Toast.LENGTH_SHORT).show();
				}
			} else {
				this.description = "Adaptador Bluetooth não disponível";
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void beginListenData()
	{
		try {

			final Handler handler = new Handler();

			final byte delimiter = 10;

			stopWorker = false;
			readBufferPosition = 0;
			readBuffer = new byte[1024];

			Thread workerThread = new Thread( new Runnable()
			{
				public void run()
				{
					while( !Thread.currentThread().isInterrupted() && !stopWorker ) {

						try {

							int bytesAvailable = inputStream.available();

							if(bytesAvailable > 0) {

								byte[] packetBytes = new byte[bytesAvailable];

								inputStream.read(packetBytes);

								for(int i=0; i<bytesAvailable; i++) {

									byte b = packetBytes[i];

									if(b == delimiter) {

										byte[] encodedBytes = new byte[readBufferPosition];

										System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);

										new String(encodedBytes, "US-ASCII");

										readBufferPosition = 0;

										handler.post(new Runnable() {
											public void run() {
											}
										});
									}
									else {
										readBuffer[readBufferPosition++] = b;
									}
								}
							}
						} catch (Exception ex) {
							stopWorker = true;
						}
					}
				}
			});

			workerThread.start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Maps each character found in ACC_FROM to the character at the same index in ACCENT_TO and
	 * keeps all others: 'é' is at index 6 in both, giving 'e'.
	 */
	public static String removeAccents( String s )
	{
		// Both strings must stay equal in length and aligned by position; the accent marks and the
		// euro sign map to spaces, and ª and º map to 'a' and 'o'.
		final String ACC_FROM = "àáâãäèéêëìíîïòóôõöùúûüçÀÁÂÃÄÈÉÊËÌÍÎÏÒÓÔÕÖÙÚÛÜÇ~^´`¨€ªº";
		final String ACCENT_TO = "aaaaaeeeeiiiiooooouuuucAAAAAEEEEIIIIOOOOOUUUUC      ao";

		char[] sChars = s.toCharArray();
		String output = "";

		for (char c : sChars) {
			int idx = ACC_FROM.indexOf(c);
			if (idx >= 0)
				output += ACCENT_TO.charAt(idx);
			else
				output += c;
		}

		return output;
	}

}
