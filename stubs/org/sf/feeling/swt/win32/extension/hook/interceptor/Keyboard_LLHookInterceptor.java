package org.sf.feeling.swt.win32.extension.hook.interceptor;

import org.sf.feeling.swt.win32.extension.hook.data.Keyboard_LLHookData;

/**
 * Stand-in for the Windows keyboard-hook library: told of every key event.
 */
public interface Keyboard_LLHookInterceptor {
	InterceptorFlag intercept(Keyboard_LLHookData hookData);
}
