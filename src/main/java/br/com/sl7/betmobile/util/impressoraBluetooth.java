/*
 * Drives a receipt printer over a Bluetooth RFCOMM socket. establishBluetoothConnection opens the
 * socket and keeps its streams, and imprimir, printBarcode, feedPaper and flush then write raw
 * command bytes to outputStream. imprimir turns text with brace tags such as {b} or {br} into
 * commands through printTaggedText, optionally piece by piece. conectada tracks the link, is
 * cleared by print or connect failures and is read through ativa. initPrinter builds the library's
 * Printer and an event thread over the streams it is given.
 */
package br.com.sl7.betmobile.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.datecs.api.printer.ProtocolAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.UUID;

public class impressoraBluetooth {

	/**
	 * Kept for reconectar; stays empty until a non-blank address is given.
	 */
	private String MACAddress = "";

	private boolean conectada, isDPP;

	private BluetoothSocket mBluetoothSocket;

	InputStream inputStream = null;
	OutputStream outputStream = null;

	private Context ctx;

	private boolean mRestart;

	private Socket mPrinterSocket;

	private ProtocolAdapter mProtocolAdapter;

	private Printer mPrinter;

	private PrinterInformation mPrinterInfo;

	/**
	 * Only low battery reaches the user, as a toast; the other events are ignored.
	 */
	private final ProtocolAdapter.ChannelListener mChannelListener = new ProtocolAdapter.ChannelListener() {
		@Override
		public void onPaperReady(boolean state) {

		}

		@Override
		public void onOverHeated(boolean state) {

		}

		@Override
		public void onLowBattery(boolean state) {
			if (state)
				messageBox.toast(ctx, "A bateria da impressora está fraca.");
		}

		@Override
		public void onReadCard() {
		}

		@Override
		public void onReadEncryptedCard() {
		}

		@Override
		public void onReadBarcode() {
		}
	};

	public impressoraBluetooth(Context c){

		mPrinter = null;

		ctx = c;

		conectada = false;
	}

	/**
	 * Writes the whole converted text in one call. Tags are rewritten in place and never grow:
	 * {reset} shrinks from seven bytes to six and {br} becomes one, so the six extra bytes only
	 * hold the starting prefix.
	 */
	private void printTaggedText(String s, boolean flag) throws IOException {

		byte data[] = funcoes.retiraAcento(s).getBytes();
		if (data == null)
			throw new NullPointerException("The b is null");

		int length = data.length;
		byte buffer[] = new byte[length + 6];

		int pos = 0;
		int tagStart = 0;
		byte style = 0;

		// These are the same six bytes the {reset} tag emits, so the printer starts at style 0
		// like the local style variable.
		buffer[pos++] = 27;
		buffer[pos++] = 33;
		buffer[pos++] = 0;

		buffer[pos++] = 27;
		buffer[pos++] = 73;
		buffer[pos++] = 0;

		for (int index = 0; index < length; index++) {

			byte current = data[index];
			int next = pos + 1;
			buffer[pos] = current;

			// The '{' stays in the buffer and tagStart marks the byte after it, so an unmatched
			// brace prints as text.
			if (current == '{') {

				pos = next;
				tagStart = pos;

			} else if (current == '}' && tagStart >= 1 && pos - 6 <= tagStart) {

				// A closing brace counts as a tag only after some '{' and with at most six name
				// bytes between them, which is enough for "center" and "/reset".
				byte enable = 1;
				int nameStart = tagStart;

				if (buffer[nameStart] == '/') {

					enable = 0;
					nameStart++;

				}

				// hash of the lower-cased tag name, as String.hashCode()
				int hash = 0;

				for (int k = nameStart; k < pos; k++) {

					int c = 0xff & buffer[k];

					if (c >= 'A' && c <= 'Z')
						c += 0x20;

					hash = 31 * hash + c;

				}

				// the printer command overwrites the tag, starting at its '{'
				int w = tagStart - 1;

				// For example, "{b}X{/b}" becomes the prefix, then 27,33,8 in place of {b}, then
				// X, then 27,33,0 in place of {/b}: 13 bytes in all.
				if (hash == 3152) { // br

					buffer[w++] = '\n';

				} else if (hash == 115) { // s

					// Each style tag owns one bit of style and resends the whole byte, so {b}{u}
					// keeps both bits set and {/b} clears only its own.
					style = (byte) (enable == 0 ? style & 0xfe
							: (style | 1));
					buffer[w++] = 27;
					buffer[w++] = 33;
					buffer[w++] = style;

				} else if (hash == 98) { // b

					style = (byte) (enable == 0 ? style & 0xf7
							: (style | 8));
					buffer[w++] = 27;
					buffer[w++] = 33;
					buffer[w++] = style;

				} else if (hash == 104) { // h

					style = (byte) (enable == 0 ? style & 0xef
							: (style | 0x10));
					buffer[w++] = 27;
					buffer[w++] = 33;
					buffer[w++] = style;

				} else if (hash == 119) { // w

					style = (byte) (enable == 0 ? style & 0xdf
							: (style | 0x20));
					buffer[w++] = 27;
					buffer[w++] = 33;
					buffer[w++] = style;

				} else if (hash == 117) { // u

					style = (byte) (enable == 0 ? style & 0x7f
							: (style | 0x80));

					buffer[w++] = 27;
					buffer[w++] = 33;
					buffer[w++] = style;

				} else if (hash == 105) { // i

					buffer[w++] = 27;
					buffer[w++] = 73;
					buffer[w++] = enable;

				} else if (hash == 108404047) { // reset

					buffer[w++] = 27;
					buffer[w++] = 33;
					buffer[w++] = 0;
					buffer[w++] = 27;
					buffer[w++] = 73;
					buffer[w++] = 0;
					style = 0;

				} else if (hash == 3317767) { // left

					buffer[w++] = 27;
					buffer[w++] = 97;
					buffer[w++] = 0;

				} else if (hash == -1364013995) { // center

					buffer[w++] = 27;
					buffer[w++] = 97;
					buffer[w++] = 1;

				} else if (hash == 108511772) { // right

					buffer[w++] = 27;
					buffer[w++] = 97;
					buffer[w++] = 2;

				} else {

					// unknown tag is printed as plain text
					w = next;

				}

				// pos moves back to the end of the written command, so the following text
				// overwrites the rest of the tag. For an unknown tag, w is next, which keeps the
				// '}'.
				pos = w;

			} else {

				pos = next;

			}
		}

		outputStream.write(buffer, 0, pos);

		// After the last label, the start of buffer is reused for the three bytes feedPaper sends,
		// and flush then pads and flushes.
		if (flag) {
			buffer[0] = 27;
			buffer[1] = 74;
			buffer[2] = 100;
			outputStream.write(buffer, 0, 3);
			flush();
		}
	}

	private String Traduz(String msg) {

		if (msg.toUpperCase().indexOf("BROKEN PIPE") >= 0) {
			return "A conexão com a impressora foi perdida.";
		} else if (msg.toUpperCase().indexOf("SOCKET MIGHT CLOSED") >= 0) {
			return "A impressora não foi localizada.";
		} else {
			return msg;
		}
	}

	/**
	 * When Veloc_Imp_Red is 0, everything is written at once. When it is 1, the text is split on
	 * {br} (a literal '|' also splits) and each piece is printed with {br} restored. A one-second
	 * sleep comes before pieces 0, 10, 20 and so on, so 25 pieces wait three seconds. Only the
	 * last piece carries lastLabel, and any other value prints nothing.
	 */
	public void imprimir(String printerCommands, boolean lastLabel)
			throws IOException {

		if (printerCommands.isEmpty())
			return;

		try {

			if (variaveis.Veloc_Imp_Red == 0){

				printTaggedText(printerCommands, lastLabel);

			} else if (variaveis.Veloc_Imp_Red == 1){


				String cmdaux = printerCommands.replace("{br}","|");

				String[] cmds = cmdaux.split("\\|");

				for (int i = 0; i < cmds.length; i ++){

					boolean ultimaetiqueta = lastLabel;

					if (i != (cmds.length - 1))
						ultimaetiqueta = false;

					if ((i % 10) == 0){

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {

						}
					}

					printTaggedText(cmds[i] + "{br}", ultimaetiqueta);

				}

			}

		} catch (Exception e) {	
			// Errors stop here: the user gets a toast and conectada becomes false, so ativa
			// reports the printer as lost.
			messageBox.toast(ctx, "Erro ao imprimir: " + Traduz(e.getMessage()));
			conectada = false;

		}

	}

	/**
	 * One buffer holds fifteen setup bytes (the first three match the {center} tag), then the
	 * command, the type, a length prefix and the data. The 21 spare bytes cover 15 setup bytes, 3
	 * command bytes and at most 3 length bytes.
	 */
	public void printBarcode(int type, byte[] barcode) throws IOException {
		if (barcode == null)
			throw new NullPointerException("The data is null.");

		try {

			byte buffer[] = new byte[21 + barcode.length];

			int i = 0;
			buffer[i++] = 27;
			buffer[i++] = 97;
			buffer[i++] = 1;

			buffer[i++] = 29;
			buffer[i++] = 119;
			buffer[i++] = 2;

			buffer[i++] = 29;
			buffer[i++] = 104;
			buffer[i++] = 100;

			buffer[i++] = 29;
			buffer[i++] = 72;
			buffer[i++] = (byte) BluetoothPrinter.HRI_NONE;

			buffer[i++] = 29;
			buffer[i++] = 102;
			buffer[i++] = 1;

			// Length is checked per type before anything is written; a bad length or an unknown
			// type throws IllegalArgumentException to the caller.
			switch (type) {
			case BluetoothPrinter.BARCODE_UPCA:
				if (barcode.length == 11)
					break;
				throw new IllegalArgumentException(
						"The length of UPCA barcode data must be 11 symbols");
			case BluetoothPrinter.BARCODE_UPCE:
				if (barcode.length == 11)
					break;
				throw new IllegalArgumentException(
						"The length of UPCE barcode data must be 11 symbols");
			case BluetoothPrinter.BARCODE_EAN13:
				if (barcode.length == 12)
					break;
				throw new IllegalArgumentException(
						"The length of EAN13 barcode data must be 12 symbols");
			case BluetoothPrinter.BARCODE_EAN8:
				if (barcode.length == 7)
					break;
				throw new IllegalArgumentException(
						"The length of EAN8 barcode data must be 7 symbols");
			case BluetoothPrinter.BARCODE_CODE39:
			case BluetoothPrinter.BARCODE_ITF:
			case BluetoothPrinter.BARCODE_CODABAR:
			case BluetoothPrinter.BARCODE_CODE93:
			case BluetoothPrinter.BARCODE_CODE128:
			case BluetoothPrinter.BARCODE_CODE128AUTO:
			case BluetoothPrinter.BARCODE_EAN128:
				if (barcode.length >= 1 && barcode.length <= 255)
					break;
				throw new IllegalArgumentException(
						"The length of barcode data must be between 1 and 255 symbols");
			case BluetoothPrinter.BARCODE_PDF417:
				if (barcode.length >= 1 && barcode.length <= 1000)
					break;
				throw new IllegalArgumentException(
						"The length of PDF417 barcode data must be between 1 and 1000 symbols");
			default:
				throw new IllegalArgumentException("Invalid barcode type");
			}

			buffer[i++] = 29;
			buffer[i++] = 107;
			buffer[i++] = (byte) type;

			// CODE128 data not starting with byte 123 gets 123, 66 prepended and counted in the
			// length. Data already starting with 123 is sent as given.
			if (type == BluetoothPrinter.BARCODE_CODE128 && barcode[0] != 123) {

				buffer[i++] = (byte) (barcode.length + 2);
				buffer[i++] = 123;
				buffer[i++] = 66;

			} else if (type == BluetoothPrinter.BARCODE_PDF417) {

				// PDF417 takes a zero byte and then a 16-bit little-endian length, so 300 bytes
				// are sent as 0, 44, 1.
				buffer[i++] = 0;
				buffer[i++] = (byte) (barcode.length & 0xff);
				buffer[i++] = (byte) (barcode.length >> 8 & 0xff);

			} else {

				buffer[i++] = (byte) barcode.length;
			}

			for (int j = 0; j < barcode.length; j++)
				buffer[i++] = barcode[j];

			outputStream.write(buffer, 0, i);

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Writes the three bytes printTaggedText sends after a last label, without flushing. Every
	 * exception is swallowed, including a null outputStream before connecting.
	 */
	public void feedPaper() throws IOException {

		try {

			byte buffer[] = new byte[3];

			buffer[0] = 27;
			buffer[1] = 74;
			buffer[2] = 100;
			outputStream.write(buffer);

		} catch (Exception e) {

		}

	}

	/**
	 * Writes 1024 zero bytes ahead of the flush and rethrows any failure.
	 */
	public void flush() throws IOException {

		try {

			byte bytes[] = new byte[1024];

			outputStream.write(bytes);
		
			outputStream.flush();

		} catch (Exception e) {
			throw e;
		}

	}


	/**
	 * With an empty stored address, the reconnect step does nothing and the printer stays closed.
	 */
	public void reconectar() {		
		closeActiveConnection();
		establishBluetoothConnection(this.MACAddress);
	}

	public boolean ativa() {
		return conectada;
	}

	/**
	 * Close current connection and release resources. Method can be called safely
	 * at any time.
	 */
	public synchronized void closeActiveConnection() {

		mRestart = false;
		conectada = false;



		// Each close runs in its own try, so one failure cannot skip the rest; inputStream and
		// outputStream are not cleared.
		try {
			closePrinterConnection();
		} catch (Exception e2) {

		}

		try {
			closeBluetoothConnection();
		} catch (Exception e3) {

		}

		try {
			closeNetworkConnection();
		} catch (Exception e4) {

		}


	}

	private synchronized void closePrinterConnection() {
		if (mPrinter != null) {
			mPrinter.release();
		}

		if (mProtocolAdapter != null) {
			mProtocolAdapter.release();
		}
	}

	private synchronized void closeBluetoothConnection() {
		BluetoothSocket socket = mBluetoothSocket;
		mBluetoothSocket = null;
		if (socket != null) {
			try {
				socket.close();

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	private synchronized void closeNetworkConnection() {
		Socket socket = mPrinterSocket;
		mPrinterSocket = null;
		if (socket != null) {
			try {
				socket.shutdownInput();
				socket.shutdownOutput();
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * With the protocol enabled, mPrinter uses channel 1, and a thread polls its events every 50
	 * ms for mChannelListener. The first IOException shows a toast and ends that thread. Otherwise
	 * mPrinter uses the raw streams.
	 */
	protected void initPrinter(InputStream in, OutputStream out)
			throws IOException {

		mProtocolAdapter = new ProtocolAdapter(in, out);

		if (mProtocolAdapter.isProtocolEnabled()) {

			final ProtocolAdapter.Channel channel = mProtocolAdapter.getChannel(1);
			channel.setListener(mChannelListener);

			// Create new event pulling thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						try {
							channel.pullEvent();
						} catch (IOException e) {
							e.printStackTrace();
							messageBox.toast(ctx, e.getMessage());
							break;
						}
					}
				}
			}).start();

			mPrinter = new Printer(channel.getInputStream(), channel
					.getOutputStream());

		} else {

			mPrinter = new Printer(mProtocolAdapter.getRawInputStream(),
					mProtocolAdapter.getRawOutputStream());
		}

		mPrinterInfo = mPrinter.getInformation();
	}

	/**
	 * A blank address does nothing. Otherwise conectada is reset and becomes true only after
	 * connect returns and the streams are stored. A connect failure closes the socket and returns,
	 * while an invalid address or a missing adapter lands in the outer catch.
	 */
	public void establishBluetoothConnection(String addr) {

		UUID uid;

		try {

			if (!addr.trim().isEmpty()) {

				this.MACAddress = addr.trim();

				conectada = false;
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				BluetoothDevice device = bluetoothAdapter.getRemoteDevice(addr.trim());

				uid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

				// Cancel bluetooth discovery before connecting.
				bluetoothAdapter.cancelDiscovery();

				try {
					mBluetoothSocket = device.createRfcommSocketToServiceRecord(uid);
					// Block until server connection accepted.

					mBluetoothSocket.connect();

					inputStream = mBluetoothSocket.getInputStream();
					outputStream = mBluetoothSocket.getOutputStream();

					this.conectada = true;

					messageBox.toast(ctx, "Impressora conectada.");

				} catch (Exception e) {

					e.printStackTrace();
					closeBluetoothConnection();

					messageBox.toast(ctx, "Falha ao estabelecer conexão. " + Traduz(e.getMessage()));

					return;
				}

			}
		} catch (Exception e) {
			messageBox.toast(ctx, "Erro ao conectar: " + Traduz(e.getMessage()));
			conectada = false;
		}

	}
}
