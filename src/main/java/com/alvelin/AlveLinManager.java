package com.alvelin;

import com.alvelin.obj.Ration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * The layout's rations: a rotation picks one by weight; when its network fails, rollover hands out
 * the others by priority (lowest first), each once, until none is left.
 */
public class AlveLinManager {

	private final List<Ration> rations;
	private final Random random;
	private final LinkedList<Ration> rollovers = new LinkedList<Ration>();

	public AlveLinManager(List<Ration> rations, Random random) {
		this.rations = new ArrayList<Ration>(rations);
		Collections.sort(this.rations, new Comparator<Ration>() {
			public int compare(Ration a, Ration b) {
				return a.priority - b.priority;
			}
		});
		this.random = random;
	}

	/** A ration picked by weight, or null when there is none; rollover starts anew without it. */
	public synchronized Ration getRation() {
		double total = 0;
		for (Ration ration : rations) {
			total += ration.weight;
		}
		double pick = random.nextDouble() * total;
		Ration picked = null;
		for (Ration ration : rations) {
			picked = ration;
			pick -= ration.weight;
			if (pick < 0) {
				break;
			}
		}
		resetRollover();
		rollovers.remove(picked);
		return picked;
	}

	/** The next ration by priority not yet tried in this rotation, or null. */
	public synchronized Ration getRollover() {
		return rollovers.poll();
	}

	public synchronized void resetRollover() {
		rollovers.clear();
		rollovers.addAll(rations);
	}
}
