/*
 * Receives the refresh broadcast intent that RefreshReceiver forwards.
 */
package app.refresh;

import android.content.Intent;

public interface RefreshListener {
	void onRefreshBroadcast(Intent intent);
}
