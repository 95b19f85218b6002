/*
 * Handler that holds its target only through a WeakReference, so queued messages do not keep the
 * target reachable. After the target is collected, incoming messages are dropped instead of
 * reaching onMessage.
 */
package com.duanqu.qupai.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 避免内存泄漏的WeakHandler
 */
public abstract class WeakHandler<T> extends Handler {

	private WeakReference<T> reference;

	/**
	 * @param that
	 *            弱引用意味着如果当前对象引用被清空后 不再处理消息
	 */
	public WeakHandler(Looper looper, T that) {
		super(looper);
		reference = new WeakReference<T>(that);
	}

	@Override
	public void handleMessage(Message msg) {
		// Takes a strong local reference first, so the target cannot be collected while onMessage
		// runs.
		final T that = reference.get();
		if (that != null) {
			onMessage(that, msg);
		}
	}

	/**
	 * Called on the looper's thread, and only with a target that is still alive.
	 */
	protected abstract void onMessage(T that, Message message);
	
}
