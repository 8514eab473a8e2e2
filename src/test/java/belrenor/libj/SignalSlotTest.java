/*
 * Checks that SignalSlot.Signal keeps delivering an emit to its other receivers when one receiver
 * disconnects itself from inside its own slot.
 */
package belrenor.libj;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Every screen and module talks through signals; a slot may leave its signal while it runs. */
public class SignalSlotTest {

	public static class Leaver {
		private final SignalSlot.Signal signal;
		int calls;

		Leaver(SignalSlot.Signal signal) {
			this.signal = signal;
		}

		public void slotLeave() {
			calls++;
			// Disconnects while the signal is still delivering the emit that called this slot.
			signal.disconnectReceiver(this);
		}
	}

	public static class Stayer {
		int calls;

		public void slotStay() {
			calls++;
		}
	}

	@Test
	public void aSlotThatLeavesDuringEmitLetsTheOthersRun() {
		SignalSlot.Signal signal = new SignalSlot.Signal();
		Leaver leaver = new Leaver(signal);
		Stayer stayer = new Stayer();
		signal.connect(leaver, "slotLeave");
		signal.connect(stayer, "slotStay");
		signal.emit();
		signal.emit();
		// The leaver ran on the first emit only and the stayer ran on both, so the disconnect
		// neither skipped the stayer nor failed.
		assertEquals(1, leaver.calls);
		assertEquals(2, stayer.calls);
	}
}
