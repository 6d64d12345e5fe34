package prirelor.gmmp;

import app.BaseApplication;

public class GMMPApplication extends BaseApplication {
	static {
		System.loadLibrary("ssg");
	}

	@Override
	public final native void onCreate();

	@Override
	public final native void onTerminate();

	@Override
	public final native void onTrimMemory(int level);
}
