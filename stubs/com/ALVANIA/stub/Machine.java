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
 * reply of the app's own model of the machine, BTSimulation (Write the request, Read the reply),
 * except for the sport data (B2), which the machine counts itself as the app reads a machine:
 * from the start (A5 02) until a pause or stop it rides at 18 km/h (0.01 km each 2 s, 0.1 kcal a
 * second); the clock, distance and calories count down from the A4 targets, or up without one;
 * in cardio (A3 mode 03) a 2:00 warm-up counts down first, then the warm-up bits are set; an AC
 * frame's resume distance is where the distance count starts; a reset (A5 04) clears the counts.
 * Robolectric's socket pipes carry the bytes; when the app closes its socket, the machine hangs up.
 * A test can set the pulse the machine reads and the speed it shows, move its count on, make the
 * machine fall silent, send a B7 or BD frame (an error or a refused pairing) and hang up.
 * Use: {@code @Config(shadows = {Machine.class, Machine.Radio.class})}, then {@link #on()}.
 */
@Implements(BluetoothSocket.class)
public class Machine extends ShadowBluetoothSocket {
	public static final String NAME = "Machine";
	public static final String ADDRESS = "00:11:22:33:44:55";
	/** Every frame the app wrote to the machine, as hex. */
	public static final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	/** The pulse that the machine's grips read, in beats a minute. */
	public static volatile int pulse;
	/** The speed that the machine shows while it rides, in 1/10 km/h (its distance counts at 18 km/h). */
	public static volatile int speed;

	private static BTSimulation model;
	private static volatile boolean silent;
	private static volatile Machine link;
	// what the machine heard: its mode, targets (seconds, 1/100 km, kcal), level and resume distance
	private static int mode, targetTime, targetDist, targetCal, level, resume;
	// how long it has ridden in ms before the running stretch that began at since (0: not riding)
	private static long ridden, since;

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
		pulse = 95;
		speed = 180;
		mode = targetTime = targetDist = targetCal = level = resume = 0;
		ridden = since = 0;
	}

	/** The seconds the machine has counted riding since its last reset. */
	public static synchronized int seconds() {
		return (int) ((ridden + (since == 0 ? 0 : System.currentTimeMillis() - since)) / 1000);
	}

	/** Moves the machine's count on as if it had ridden the given seconds more. */
	public static synchronized void ride(int seconds) {
		ridden += seconds * 1000L;
	}

	/** From now on the machine answers nothing. */
	public static void silence() {
		silent = true;
	}

	/** Sends a B7 frame of 25 bytes, which the recovery page reads as an error reply. */
	public static void sendB7() {
		link.out.add(bytes(model.computeChecksum("F0B70101" + "01".repeat(20))));
	}

	/** Sends a BD frame whose byte 4 is code, in two pieces as a radio link may carry it. */
	public static void sendBD(int code) {
		byte[] frame = bytes(model.computeChecksum(String.format("F0BD0101%02x", code)));
		Machine m = link;
		// no reply may come between the two pieces
		synchronized (m.out) {
			m.out.add(Arrays.copyOfRange(frame, 0, 3));
			m.out.add(Arrays.copyOfRange(frame, 3, frame.length));
		}
	}

	/** Whether the app's socket to the machine is still open. */
	public static boolean connected() {
		Machine m = link;
		return m != null && m.isConnected();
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

	/** As Android's socket does, closing it ends the app's read: the machine hangs up. */
	@Override
	@Implementation
	protected void close() throws IOException {
		super.close();
		hungUp = true;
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
				// the next reply once the app has read the last one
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
				// each of the app's frames starts with F0 and an A code
				for (int i = 1, start = 0; i <= n; i++)
					if (i == n || (got[i] == (byte) 0xF0 && i + 1 < n && (got[i + 1] & 0xF0) == 0xA0)) {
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
			synchronized (out) {
				out.add(frame[1] == (byte) 0xA2 ? counts(frame) : bytes(model.Read()));
			}
			hear(frame);
		}
	}

	/** Keeps what a frame (F0, code, client, meter, data) sets; each data byte is its value + 1. */
	private static synchronized void hear(byte[] f) {
		long now = System.currentTimeMillis();
		switch (f[1]) {
		case (byte) 0xA3:
			mode = f[4];
			break;
		case (byte) 0xA4:
			targetTime = (f[4] - 1) * 60;
			targetDist = (f[5] - 1) * 100 + f[6] - 1;
			targetCal = (f[7] - 1) * 100 + f[8] - 1;
			level = f[13] - 1;
			break;
		case (byte) 0xA5:
			if (f[4] == 2 && since == 0)
				since = now;
			else if (f[4] != 2 && since != 0) {
				ridden += now - since;
				since = 0;
			}
			if (f[4] == 4)
				ridden = resume = 0;
			break;
		case (byte) 0xAC:
			resume = (f[5] - 1) * 100 + f[6] - 1;
			break;
		}
	}

	/** The B2 reply: clock, distance, calories, pulse, speed, level and the state bytes. */
	private static synchronized byte[] counts(byte[] f) {
		int seconds = seconds();
		int dist = down(targetDist, resume + seconds / 2), cal = down(targetCal, seconds / 10);
		boolean warmingUp = mode == 3 && seconds < 120;
		int clock = warmingUp ? 120 - seconds : down(targetTime, mode == 3 ? seconds - 120 : seconds);
		int speed = since == 0 ? 0 : Machine.speed; // 1/10 km/h
		int state = (since == 0 ? 0 : 1) | (mode == 3 && !warmingUp ? 0x10 : 0);
		int[] data = { clock % 60, clock / 60, dist / 100, dist % 100, cal / 100, cal % 100, pulse / 100,
				pulse % 100, speed / 100, speed % 100, level, state, since == 0 ? 0 : 1 };
		StringBuilder hex = new StringBuilder(String.format("F0B2%02x%02x", f[2], f[3]));
		for (int d : data)
			hex.append(String.format("%02x", d + 1));
		return bytes(model.computeChecksum(hex.toString()));
	}

	/** A count from zero as the machine shows it: down from the target where one is set. */
	private static int down(int target, int count) {
		return target == 0 ? count : Math.max(0, target - count);
	}

	/** The reply's bytes, F0 first, as the app's BTSimulation makes them. */
	private static byte[] bytes(String hex) {
		return model.fromHexString(hex);
	}

	/** The phone's Bluetooth adapter: discovery finds the machine. */
	@Implements(BluetoothAdapter.class)
	public static class Radio extends ShadowBluetoothAdapter {
		@Override
		@Implementation
		protected boolean startDiscovery() {
			// Unlike Android, where discovery reports devices later as it finds them, this stub
			// sends ACTION_FOUND for one fixed device before discovery starts, on every call.
			BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
			shadowOf(device).setName(NAME);
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
			return super.startDiscovery();
		}
	}
}
