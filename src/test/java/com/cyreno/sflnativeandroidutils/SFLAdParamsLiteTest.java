/*
 * Tests that SFLAdParamsLite, built off the main thread, answers getters with defaults until its
 * ready callback fires, and then serves the values in the name.adparams.json file in the files
 * folder.
 */
package com.cyreno.sflnativeandroidutils;

import static org.junit.Assert.*;
import android.app.Activity;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SFLAdParamsLiteTest {
	@Test
	public void gettersServeParamsOnceReady() throws Exception {
		Activity game = Robolectric.buildActivity(SFLLaunchActivity.class).setup().get();
		Files.write(new File(game.getFilesDir(), "sol.adparams.json").toPath(),
				"{\"gap\":7,\"ads\":true,\"net\":\"x\",\"order\":[\"a\",\"b\"]}".getBytes());
		AtomicBoolean ready = new AtomicBoolean();
		SFLAdParamsLite[] made = new SFLAdParamsLite[1];
		// Joining only makes sure the constructor has returned; it does not mean the params have
		// loaded.
		Thread engine = new Thread(() -> made[0] = new SFLAdParamsLite("sol", () -> ready.set(true)));
		engine.start();
		engine.join();
		SFLAdParamsLite params = made[0];
		// Before ready fires, the default 1 comes back even though the file says 7.
		assertEquals(1, params.GetAdParamLiteInt("gap", 1));
		GameMessages.until(ready::get);
		assertTrue(ready.get());
		assertEquals(7, params.GetAdParamLiteInt("gap", 1));
		assertEquals(1, params.GetAdParamLiteInt("no", 1));
		assertTrue(params.GetAdParamLiteBool("ads", false));
		assertFalse(params.GetAdParamLiteBool("no", false));
		assertEquals("x", params.GetAdParamLiteString("net", "d"));
		assertEquals("d", params.GetAdParamLiteString("no", "d"));
		// Arrays come back as a JSON object that wraps them under the key arraydata.
		assertEquals("{\"arraydata\":[\"a\",\"b\"]}", params.GetAdParamLiteArray("order", "d"));
		assertEquals("d", params.GetAdParamLiteArray("no", "d"));
	}
}
