package prirelor.gmmp;

import app.BaseApplication;

public class GMMPApplication extends BaseApplication {
	@Override
	public final void onCreate() {
		super.onCreate();
	}

	@Override
	public final void onTerminate() {
		super.onTerminate();
	}

	@Override
	public final void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}
}
