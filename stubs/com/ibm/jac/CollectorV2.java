/*
 * Stand-in for the collector agent's API (package com.ibm.jac), which no registry serves. It holds
 * only the members that the collectors in src/main/java and the host stand-in Agent call.
 */
package com.ibm.jac;

import java.util.Vector;

public abstract class CollectorV2 {

	/** Gets the release number of the Collector. */
	public abstract int getReleaseNumber ();

	/** Gets a description of the function of the Collector. */
	public abstract String getDescription ();

	/** Gets the names of the parameters that the Collector expects. */
	public abstract Vector getParameters ();

	/** Gets the tables that the Collector collects. */
	public abstract CollectorTable[] getTables ();

	/** Gets the names of the operating systems that the Collector runs on. */
	public abstract String[] getCompatibleOS ();

	/** Collects the rows of the Collector's tables. */
	public abstract Message[] executeV2 ();

	/** A table that a Collector collects: its name and its column definitions. */
	public static class CollectorTable {

		private String name;

		private Vector<Column> columns = new Vector<Column> ();

		public CollectorTable (String name) { this.name = name; }

		public String getTableName () { return name; }

		public void addColumn (Column column) { columns.addElement (column); }

		public Vector<Column> getColumns () { return columns; }

		/** A column definition: its name, java.sql.Types code and length. */
		public static class Column {

			private String name;

			private int type;

			private int length;

			public Column (String name, int type, int length)
			{
				this.name = name;
				this.type = type;
				this.length = length;
			}

			public String getName () { return name; }

			public int getType () { return type; }

			public int getLength () { return length; }
		}
	}
}
