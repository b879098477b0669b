package com.ALVANIA.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.ALVANIA.BTSimulation;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A stand-in for the fitness machine and the phone's Bluetooth on the Robolectric host (tests and
 * the start example only; no device is rebuilt here). The phone's Bluetooth is on, discovery finds
 * one machine, and the socket the app connects to it answers each frame the app writes with the
 * reply of the app's own model of the machine, BTSimulation (Write the request, Read the reply).
 * Robolectric's socket pipes carry the bytes. A test can make the machine fall silent, send a BD
 * frame (an error or a refused pairing) and hang up.
 * Use: {@code @Config(shadows = {Machine.class, Machine.Radio.class})}, then {@link #on()}.
 */
@Implements(BluetoothSocket.class)
public class Machine extends ShadowBluetoothSocket {
	public static final String NAME = "Machine";
	public static final String ADDRESS = "00:11:22:33:44:55";
	/** Every frame the app wrote to the machine, as hex. */
	public static final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	private static BTSimulation model;
	private static volatile boolean silent;
	private static volatile Machine link;

	private final LinkedBlockingQueue<byte[]> out = new LinkedBlockingQueue<byte[]>();
	private volatile boolean hungUp;
	private Thread machine;
	private volatile Thread reader;

	/** Turns the phone's Bluetooth on and the machine on (call it on the main thread). */
	public static void on() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		model = new BTSimulation(RuntimeEnvironment.getApplication());
		heard.clear();
		silent = false;
		link = null;
	}

	/** From now on the machine answers nothing. */
	public static void silence() {
		silent = true;
	}

	/** Sends a BD frame whose byte 4 is code. */
	public static void sendBD(int code) {
		link.out.add(bytes(model.computeChecksum(String.format("F0BD0101%02x", code))));
	}

	/** Breaks the link and waits (up to 3 s) until the app's reading thread has ended. */
	public static void off() throws InterruptedException {
		Machine m = link;
		link = null;
		if (m == null)
			return;
		m.hungUp = true;
		m.machine.join(3000);
		if (m.reader != null)
			m.reader.join(3000);
	}

	@Override
	@Implementation
	protected void connect() throws IOException {
		super.connect();
		link = this;
		machine = new Thread(this::run, "stand-in machine");
		machine.start();
	}

	/** As Android's socket does, a read on a broken link throws. */
	@Override
	@Implementation
	protected InputStream getInputStream() {
		return new FilterInputStream(super.getInputStream()) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				reader = Thread.currentThread();
				int n = super.read(b, off, len);
				if (n < 0)
					throw new IOException("bt socket closed, read return: " + n);
				return n;
			}
		};
	}

	private void run() {
		try {
			while (!hungUp) {
				// one reply for each read of the app
				byte[] reply = super.getInputStream().available() == 0 ? out.poll(10, TimeUnit.MILLISECONDS) : null;
				if (reply == null)
					Thread.sleep(5);
				else {
					getInputStreamFeeder().write(reply);
					getInputStreamFeeder().flush();
				}
				int n = getOutputStreamSink().available();
				if (n == 0)
					continue;
				byte[] got = new byte[n];
				getOutputStreamSink().read(got);
				// each of the app's frames starts with 00 F0
				for (int i = 1, start = 0; i <= n; i++)
					if (i == n || (got[i] == 0 && i + 1 < n && got[i + 1] == (byte) 0xF0)) {
						answer(Arrays.copyOfRange(got, start, i));
						start = i;
					}
			}
			getInputStreamFeeder().close();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void answer(byte[] frame) {
		heard.add(model.toHexString(frame));
		if (!silent) {
			model.Write(frame);
			out.add(bytes(model.Read()));
		}
	}

	/** The reply's bytes, F0 first. */
	private static byte[] bytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** The phone's Bluetooth adapter: discovery finds the machine. */
	@Implements(BluetoothAdapter.class)
	public static class Radio extends ShadowBluetoothAdapter {
		@Override
		@Implementation
		protected boolean startDiscovery() {
			BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
			shadowOf(device).setName(NAME);
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
			return super.startDiscovery();
		}
	}
}
