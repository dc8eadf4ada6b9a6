/*
 * A BroadcastReceiver that hands each intent it receives, unchanged, to the listener given at
 * construction.
 */
package app.refresh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the refresh broadcast to its listener.
 */
public class RefreshReceiver extends BroadcastReceiver {
	/**
	 * Called without a null check in onReceive, so it must be set.
	 */
	public final RefreshListener listener;

	public RefreshReceiver(RefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		listener.onRefreshBroadcast(intent);
	}
}
