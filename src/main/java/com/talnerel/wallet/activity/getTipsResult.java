package com.talnerel.wallet.activity;

// Moved out of the older HomeFragment (which stays out of the build as a copy of main/home's),
// so the other older screens that ask for the collect tips can use it.
public interface getTipsResult{
		void getSuccess(String content);
		void getFail();
	}
