package com.alvelin.obj;

/**
 * One network of the layout's configuration: its ration type (which adapter), its key at that
 * network, its weight when a ration is picked and its priority when the layout rolls over.
 */
public class Ration {
	public String nid = "";
	public String name = "";
	public int type;
	public String key = "";
	public double weight;
	public int priority;
}
