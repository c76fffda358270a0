package com.peltavio.fireworks.foguete;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays Android's part under Robolectric: one instance per service class, started intents handed
 * to it, binds of the playback and cache services answered with their binders, and the main
 * looper idled until nothing is left. Media sources last TRACK_MS; AsyncTasks run at once.
 */
final class AndroidHost {
	static final int TRACK_MS = 3000;

	final Application app = RuntimeEnvironment.getApplication();
	final Map<Class<?>, Service> services = new HashMap<>();
	private int startId;

	AndroidHost() throws ClassNotFoundException {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ReflectionHelpers.setStaticField(Audio45834_PlaylistManager.class, "playlist", null);
		ReflectionHelpers.setStaticField(Audio45834_PlaylistManager.class, "status", PlaylistStatus.NONE);
		ReflectionHelpers.setStaticField(Audio45834_PlaylistManager.class, "pending", 0);
		final AudioService audio = service(AudioService.class);
		for (Intent intent : List.of(new Intent(AudioCacheService.ACTION_START, null, app, AudioCacheService.class),
				new Intent("com.peltavio.fireworks.foguete.audio.action.START", null, app, AudioService.class),
				new Intent(audio.getPlayAction(), null, app, AudioService.class))) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
					service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class)).onBind(intent));
		}
	}

	@SuppressWarnings("unchecked")
	<T extends Service> T service(final Class<T> cls) {
		return (T)services.computeIfAbsent(cls, c -> Robolectric.buildService(cls).create().get());
	}

	/**
	 * Hands a started intent to its service; an IntentService's work is waited for.
	 */
	void deliver(final Intent intent) throws ClassNotFoundException {
		final Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
		service.onStartCommand(intent, 0, ++startId);
		if (service instanceof IntentService) {
			shadowOf((Looper)ReflectionHelpers.getField(service, "mServiceLooper")).idle();
		}
	}

	/**
	 * Runs main looper tasks and started services until none is left.
	 */
	void settle() throws ClassNotFoundException {
		for (Intent intent = null; ; ) {
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(app).getNextStartedService();
			if (intent == null) {
				return;
			}
			deliver(intent);
		}
	}
}
