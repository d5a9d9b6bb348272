/*
 * Holds one shared integer constant, request_filter_time, set to 100.
 */
package com.talnerel.wallet.application;

public interface Constants {
	int request_filter_time = 100;
}
