/*
 * Stand-in for the collector agent's API (package com.ibm.jac), which no registry serves. It holds
 * only the members that the collectors in src/main/java and the host stand-in Agent call.
 */
package com.ibm.jac;

import java.util.Vector;

/** The rows a Collector collects for one table: element 0 of the data vector is the header. */
public class Message {

	private String table;

	private Vector<String[]> dataVector = new Vector<String[]> ();

	public Message (String table) { this.table = table; }

	public String getTable () { return table; }

	public void setTable (String table) { this.table = table; }

	public Vector<String[]> getDataVector () { return dataVector; }
}
