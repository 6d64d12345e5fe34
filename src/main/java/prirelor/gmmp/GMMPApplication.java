package prirelor.gmmp;

import app.BaseApplication;
import app.device.DeviceInfo;
import app.event.ReinstallPresetsEvent;
import app.storage.MediaPaths;
import app.tags.AudioTagCache;

import com.bumptech.glide.Glide;

import core.AppContext;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import org.greenrobot.eventbus.EventBus;

import misc.AppCallbacks;

import prirelor.gmmp.audioengine.GmaeTagFactory;

public class GMMPApplication extends BaseApplication {
	@Override
	public final void onCreate() {
		super.onCreate();
		// The context holders that code without a context of its own reads (AppContext also sets
		// AppResources).
		AppContext.init(this);
		// The form factor (tablet or phone) that layouts and settings defaults follow.
		DeviceInfo.init(this);
		// Errors that reach no subscriber are logged instead of ending the program.
		RxJavaPlugins.setErrorHandler(new AppCallbacks());
		// The art searchers and the preset preferences read the storage paths through it.
		MediaPaths.appContext = this;
		// Tags are read and written by the audio engine's tag reader.
		AudioTagCache.factory = new GmaeTagFactory();
		// The equalizer's built-in presets: the music service's DspController installs them once it
		// runs, unless dspSettings_presetsInstalled records them as installed.
		EventBus.getDefault().postSticky(new ReinstallPresetsEvent());
	}

	@Override
	public final void onTerminate() {
		super.onTerminate();
	}

	@Override
	public final void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// The image caches give memory back as the system asks.
		Glide.get(this).trimMemory(level);
	}
}
