package org.sf.feeling.swt.win32.extension.hook.interceptor;

/**
 * Stand-in for the Windows keyboard-hook library: what an interceptor answers. The program
 * answers null, so it holds nothing.
 */
public class InterceptorFlag {
}
