/*
 * Drives AlveLinManager directly, with hand-built Rations and a seeded Random, so the picks by
 * weight and the rollover order by priority come out the same on every run.
 */
package com.alvelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alvelin.obj.Ration;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

/** The rules of mediation: rations by weight, rollover by priority. */
public class AlveLinManagerTest {

	static Ration ration(String nid, double weight, int priority) {
		Ration ration = new Ration();
		ration.nid = nid;
		ration.weight = weight;
		ration.priority = priority;
		return ration;
	}

	@Test
	public void rationsArePickedInProportionToTheirWeight() {
		AlveLinManager manager = new AlveLinManager(Arrays.asList(ration("a", 3, 2), ration("b", 1, 1),
				ration("never", 0, 3)), new Random(7));
		int a = 0;
		for (int i = 0; i < 10000; i++) {
			String nid = manager.getRation().nid;
			a += nid.equals("a") ? 1 : 0;
			assertEquals(false, nid.equals("never"));
		}

		// Weights 3, 1 and 0 give a a share of 3/4 = 0.75; the 0.02 tolerance over 10000 draws
		// allows for sampling spread.
		assertEquals(0.75, a / 10000.0, 0.02);
	}

	@Test
	public void rolloverHandsOutTheOthersByPriorityOnceEach() {
		AlveLinManager manager = new AlveLinManager(Arrays.asList(ration("third", 0, 3), ration("first", 0, 1),
				ration("picked", 1, 2)), new Random(1));

		// Only picked has weight, so it is the ration. Rollover then gives the rest by ascending
		// priority, 1 before 3, leaves out the one already picked and ends in null; resetRollover
		// starts the order again.
		assertEquals("picked", manager.getRation().nid);
		assertEquals("first", manager.getRollover().nid);
		assertEquals("third", manager.getRollover().nid);
		assertNull(manager.getRollover());
		manager.resetRollover();
		assertEquals("first", manager.getRollover().nid);
	}
}
