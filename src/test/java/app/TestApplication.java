package app;

import com.appyet.context.ApplicationContext;

/**
 * The app as the tests start it: without its first sync, which would go to the shipped feeds'
 * servers. Tests sync from local feeds themselves.
 */
public class TestApplication extends ApplicationContext {
	@Override
	public void onCreate() {
		super.onCreate();
		isStartupHandled = true;
	}
}
