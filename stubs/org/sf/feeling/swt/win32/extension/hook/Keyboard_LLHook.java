package org.sf.feeling.swt.win32.extension.hook;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.sf.feeling.swt.win32.extension.hook.data.Keyboard_LLHookData;
import org.sf.feeling.swt.win32.extension.hook.interceptor.Keyboard_LLHookInterceptor;

/**
 * Stand-in for the Windows keyboard-hook library. Standard input stands in for the system
 * keyboard: one virtual-key code in hex a line (1b Esc, 9 Tab, 13 Pause), each reported to the
 * interceptors as a press (flags 0) and a release (flags 0x80), on the display thread that
 * installed the hook.
 */
public class Keyboard_LLHook {
	static final int LLKHF_UP = 0x80;
	static List<Keyboard_LLHookInterceptor> interceptors = new ArrayList<Keyboard_LLHookInterceptor>();
	static volatile Thread reader;

	public static void addHookInterceptor(Keyboard_LLHookInterceptor interceptor) {
		interceptors.add(interceptor);
	}

	public static void installHook() {
		final Display display = Display.getCurrent();
		reader = new Thread() {
			public void run() {
				BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
				String line;
				try {
					while (reader == this && (line = br.readLine()) != null) {
						if (!line.trim().matches("[0-9a-fA-F]{1,2}") || display.isDisposed())
							continue;
						final int vk_code = Integer.parseInt(line.trim(), 16);
						display.asyncExec(new Runnable() {
							public void run() {
								if (reader == null)
									return;
								for (Keyboard_LLHookInterceptor i : interceptors) {
									i.intercept(new Keyboard_LLHookData(vk_code, 0));
									i.intercept(new Keyboard_LLHookData(vk_code, LLKHF_UP));
								}
							}
						});
					}
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public static void unInstallHook() {
		reader = null;
	}
}
