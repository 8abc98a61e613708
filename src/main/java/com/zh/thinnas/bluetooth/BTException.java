/*
 * Unchecked exception for Bluetooth failures, carrying a message, a cause, or both, so callers
 * need not declare it.
 */
package com.zh.thinnas.bluetooth;

/**
 * 蓝牙异常
 * 
 */
public class BTException extends RuntimeException {

	private static final long serialVersionUID = 1164256970604106282L;

	public BTException(String detailMessage) {
		super(detailMessage);
	}

	public BTException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public BTException(Throwable throwable) {
		super(throwable);
	}
}
