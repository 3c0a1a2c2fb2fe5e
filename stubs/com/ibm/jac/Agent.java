/*
 * Stand-in for the collector agent, the host program that loads a collector: it does the agent's
 * part and no more. It creates the collector named by its class, prints what the collector
 * describes, calls executeV2 and prints the rows of each returned message.
 */
package com.ibm.jac;

import java.util.Arrays;

public class Agent {

	/** Runs the collector named by args[0], unix.any.PlatformInfoV2 when none is given. */
	public static void main (String[] args)
		throws Exception
	{
		String		name = ( args.length > 0 ) ? args[0] : "unix.any.PlatformInfoV2";
		CollectorV2	collector = (CollectorV2) Class.forName (name).getDeclaredConstructor ().newInstance ();

		System.out.println ("Collector: " + name);
		System.out.println ("Release: " + collector.getReleaseNumber ());
		System.out.println (collector.getDescription ());
		System.out.println ("Parameters: " + collector.getParameters ());
		System.out.println ("Compatible OS: " + Arrays.toString (collector.getCompatibleOS ()));
		for ( CollectorV2.CollectorTable table : collector.getTables () ) {
			System.out.println ("Table: " + table.getTableName ());
			for ( CollectorV2.CollectorTable.Column column : table.getColumns () ) {
				System.out.println ("\t" + column.getName () + " type " + column.getType () +
						" length " + column.getLength ());
			}
		}
		for ( Message message : collector.executeV2 () ) {
			System.out.println ("Message: " + message.getTable ());
			for ( String[] row : message.getDataVector () ) {
				System.out.println ("\t" + Arrays.toString (row));
			}
		}
	}
}
