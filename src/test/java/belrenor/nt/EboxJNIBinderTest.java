/*
 * Builds NetworkService under Robolectric, takes its EboxJNIBinder and feeds JNICTJNativeNotify
 * byte arrays laid out as native code sends them. A RemoteStatusSyncResponse that reaches the
 * remote module arrives through sigMappingStatusSync in slotSync, which stores it in synced.
 * create points the module management at the binder before connecting the slot, and destroy ends
 * the service after each test.
 */
package belrenor.nt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import belrenor.nt.module.ModuleHelper;
import belrenor.nt.module.RemoteModuleDefines;

/** The byte layouts native code hands to EboxJNIBinder, decoded into the modules. */
@RunWith(RobolectricTestRunner.class)
public class EboxJNIBinderTest {

	private ServiceController<NetworkService> service;
	private EboxJNIBinder binder;
	/**
	 * Stays null until a status sync reaches the remote module; the test reads it to see which
	 * model got the payload.
	 */
	public RemoteModuleDefines.tagRemoteStatusSyncResponse synced;

	@Before
	public void create() {
		service = Robolectric.buildService(NetworkService.class).create();
		binder = service.get().mEboxJNIBinder;
		binder.mRemoteModuleManagement.setNetManagement(binder);
		// The slot is connected by method name, so slotSync must stay public and keep that name.
		binder.mRemoteModuleManagement.sigMappingStatusSync.connect(this, "slotSync");
	}

	@After
	public void destroy() {
		service.destroy();
	}

	public void slotSync(RemoteModuleDefines.tagRemoteStatusSyncResponse response) {
		synced = response;
	}

	/** LE model id, a 64-byte token field, then the payload exactly. */
	private static byte[] modelData(int modelId, String token, String json) {
		byte[] payload = json.getBytes(StandardCharsets.UTF_8);
		// Layout: a 4-byte model id, a 64-byte token field, then the payload with no terminator,
		// so the payload starts at byte 68.
		ByteBuffer b = ByteBuffer.allocate(4 + 64 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(modelId);
		b.put(token.getBytes(StandardCharsets.UTF_8));
		// Skips whatever the token left unused, so a short token is followed by zero bytes; "t"
		// fills byte 4 and bytes 5 to 67 stay 0.
		b.position(68);
		b.put(payload);
		return b.array();
	}

	@Test
	public void modelDataReachesOnlyItsModulePastTheTokenField() {
		String sync = "{\"MethodName\":\"RemoteStatusSyncResponse\",\"Mode\":3}";
		// Sent under the option model's id, so the remote module must not see it and synced stays
		// null.
		binder.JNICTJNativeNotify(1, modelData(ModuleHelper.Model_Option, "t", sync));
		assertNull(synced);
		// A token that fills its whole field, with no NUL, still leaves the payload intact.
		binder.JNICTJNativeNotify(1, modelData(ModuleHelper.Model_Remote, "0123456789012345678901234567890123456789012345678901234567890123", sync));
		assertEquals(3, synced.Mode);
	}
}
