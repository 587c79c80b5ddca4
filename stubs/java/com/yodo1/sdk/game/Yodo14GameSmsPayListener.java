// Stand-in for the Yodo1 game SDK's SMS payment listener (the SDK cannot be had here).
package com.yodo1.sdk.game;

public interface Yodo14GameSmsPayListener
{
	void onSuccess();

	void onFailed();

	void onCanceled();
}
