/*
 * Prints RAVM's state after a full create, start, resume and visible pass. It shows whether the
 * activity is still running, the database file's path and size, the latest dialog's message,
 * whether the latest wake lock is held, and the GCM registration id. Nothing is asserted, so the
 * run passes whatever it prints.
 */
package com.dalmevia.google.RAV;

import android.app.AlertDialog;
import android.os.PowerManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The start run: plays the Android host's part for RAVM (create, start, resume) and prints what it
 * did and shows. Run it with: mvn -q test -Dtest=StartRAVM
 */
@RunWith(RobolectricTestRunner.class)
public class StartRAVM {
	@Test
	public void start() {
		RAVM ravm = Robolectric.buildActivity(RAVM.class).create().start().resume().visible().get();
		File db = new File(ravm.getFilesDir(), "table/dbRAVM_US.db");
		System.out.println("RAVM resumed: " + !ravm.isFinishing());
		// File.length() is 0 when the file does not exist, so a 0-byte line also covers a copy
		// that never happened.
		System.out.println("database copied: " + db + " (" + db.length() + " bytes)");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog shown: " + (dialog != null && dialog.isShowing() ? Shadows.shadowOf(dialog).getMessage() : "none"));
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		System.out.println("wake lock held: " + (lock != null && lock.isHeld()));
		System.out.println("GCM registration id: \"" + ravm._regId + "\"");
	}
}
