package com.peltavio.fireworks.foguete;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Android's own showDialog and removeDialog for every test (robolectric.properties): Robolectric's
 * neither prepares a dialog shown again nor dismisses a removed one.
 */
@Implements(Activity.class)
public class ManagedDialogs extends ShadowActivity {
	@RealObject
	private Activity real;

	@Implementation
	protected boolean showDialog(final int id, final Bundle args) {
		return reflector(Dialogs.class, real).showDialog(id, args);
	}

	@Implementation
	protected void removeDialog(final int id) {
		reflector(Dialogs.class, real).removeDialog(id);
	}

	@ForType(Activity.class)
	interface Dialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void removeDialog(int id);
	}
}
