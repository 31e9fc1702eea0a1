/*
 * Test harness. Each Backend runs stubs/backend/server.py with python3 on a port, serving a
 * temporary copy of data.json that tests edit to change the answers. close stops the process. The
 * static helpers drive the Robolectric main looper while the app's background threads reach the
 * server.
 */
package com.bridelin.Perla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The stub backend of stubs/backend, started on a port of this machine with a copy of its data
 * that a test may change.
 */
public class Backend implements AutoCloseable {
	public final Path data;
	public final String url;
	private final Process process;

	public Backend(int port) throws Exception {
		// Each instance gets a fresh directory, so edited data and registrations.txt do not carry
		// over between tests.
		data = Files.createTempDirectory("backend").resolve("data.json");
		Files.copy(Paths.get("stubs/backend/data.json"), data);
		url = "http://localhost:" + port + "/";
		process = new ProcessBuilder("python3", "stubs/backend/server.py", "" + port, data.toString())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Polls by connecting every 50 ms until the server accepts. After 10 seconds it fails with
		// the last connection error.
		for (long end = System.currentTimeMillis() + 10000;; Thread.sleep(50)) {
			try (Socket socket = new Socket("localhost", port)) {
				return;
			} catch (IOException e) {
				if (System.currentTimeMillis() > end)
					throw e;
			}
		}
	}

	/** A backend on a free port, which the app's "urlgenerico" setting is pointed at. */
	public static Backend forApp(Context context) throws Exception {
		int port;
		// Binding port 0 yields a free port. The socket is released before the server binds that
		// port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Backend backend = new Backend(port);
		context.getSharedPreferences("news", 0).edit().putString("urlgenerico", backend.url).commit();
		return backend;
	}

	/** The ids that the backend recorded, in order. */
	public List<String> registrations() {
		try {
			return Files.readAllLines(data.resolveSibling("registrations.txt"));
		} catch (IOException e) {
			// A missing file means no id has been registered yet.
			return List.of();
		}
	}

	/** The main pager's page of the given class. */
	public static <T extends View> T page(Activity activity, Class<T> kind) throws InterruptedException {
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager);
		View[] found = new View[1];
		// Retried under await, because the fragment's view may not be attached to the pager yet.
		await(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				// The support library wraps each fragment's view in a frame of its own.
				View child = pager.getChildAt(i);
				if (child instanceof ViewGroup && kind.isInstance(((ViewGroup) child).getChildAt(0)))
					found[0] = ((ViewGroup) child).getChildAt(0);
			}
			return found[0] != null;
		});
		return kind.cast(found[0]);
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Idles the main looper between checks, so posted results such as onPostExecute run. Gives
		// up after 15 seconds.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Override
	public void close() {
		process.destroy();
		// ImageLoader is a process-wide singleton, and destroying it lets the next test initialise
		// it again.
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
	}
}
