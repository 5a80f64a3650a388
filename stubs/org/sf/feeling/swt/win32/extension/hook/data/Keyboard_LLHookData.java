package org.sf.feeling.swt.win32.extension.hook.data;

/**
 * Stand-in for the Windows keyboard-hook library: one key event, its virtual-key code and its
 * flags (0x80 on release).
 */
public class Keyboard_LLHookData {
	int vk_code, flags;

	public Keyboard_LLHookData(int vk_code, int flags) {
		this.vk_code = vk_code;
		this.flags = flags;
	}

	public int vkCode() {
		return vk_code;
	}

	public int getFlags() {
		return flags;
	}
}
