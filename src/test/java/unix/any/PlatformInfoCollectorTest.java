/*
 * Tests PlatformInfoV2 and PlatformInfoV2test the way the agent drives them. Each test sets the
 * os.name and os.version system properties, builds a new collector and checks the one message that
 * executeV2 returns: a header row and one data row. saveOs and restoreOs run before and after
 * every test, so the overwritten properties never leak into the next test. readMachine runs once
 * before all tests, while os.name is still the real value.
 */
package unix.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the collectors as the agent does: it reads their description, then calls executeV2. */
public class PlatformInfoCollectorTest {

	/**
	 * This is read once when the class loads, before any test changes a property, and is the ARCH
	 * value expected in most rows.
	 */
	private static final String ARCH = System.getProperty ("os.arch");

	// The output of uname -m. Reading it starts a process under the real os.name, which JDK 17
	// needs before a test may start one under SunOS.
	private static String machine;

	private String osName;

	private String osVersion;

	@BeforeClass
	public static void readMachine ()
		throws Exception
	{
		Process	pid = Runtime.getRuntime ().exec (new String[] { "/usr/bin/uname", "-m" });
		// If uname prints nothing, readLine returns null and the whole class fails in setup.
		machine = new BufferedReader (new InputStreamReader (pid.getInputStream ())).readLine ().trim ();
		pid.waitFor ();
	}

	@Before
	public void saveOs ()
	{
		// Both values are saved because collect and derivesTheSolarisVersion overwrite them.
		osName = System.getProperty ("os.name");
		osVersion = System.getProperty ("os.version");
	}

	@After
	public void restoreOs ()
	{
		// This runs with @After even when an assertion has failed.
		System.setProperty ("os.name", osName);
		System.setProperty ("os.version", osVersion);
	}

	/** Collects under the given os.name and os.version, and returns the one data row. */
	private static String[] collect (String name, String version)
	{
		System.setProperty ("os.name", name);
		System.setProperty ("os.version", version);
		// A new collector is built for each call so that it reads the properties that were just
		// set.
		Message[]	messages = new PlatformInfoV2 ().executeV2 ();
		assertEquals (1, messages.length);
		assertEquals ("SEC_PLATFORM_INFOV2", messages[0].getTable ());
		Vector<String[]>	data = messages[0].getDataVector ();
		// Element 0 is the header and element 1 is the only data row.
		assertEquals (2, data.size ());
		assertArrayEquals (new String[] { "ARCH", "OS", "VERSION" }, data.get (0));
		return data.get (1);
	}

	@Test
	public void describesItsTable ()
	{
		PlatformInfoV2	collector = new PlatformInfoV2 ();
		assertEquals (9, collector.getReleaseNumber ());
		assertTrue (collector.getDescription ().startsWith ("Description: "));
		assertTrue (collector.getParameters ().isEmpty ());
		assertArrayEquals (new String[] { "AIX", "LINUX", "SUNOS", "HP-UX" }, collector.getCompatibleOS ());
		CollectorTable[]	tables = collector.getTables ();
		assertEquals (1, tables.length);
		assertEquals ("SEC_PLATFORM_INFOV2", tables[0].getTableName ());
		String	columns = "";
		for ( CollectorTable.Column column : tables[0].getColumns () ) {
			// Each column adds "name type length;", so one string checks the order and all three
			// values; type 12 is java.sql.Types.VARCHAR.
			columns += column.getName () + " " + column.getType () + " " + column.getLength () + ";";
		}
		assertEquals ("ARCH 12 16;OS 12 32;VERSION 12 64;", columns);
	}

	@Test
	public void collectsTheLinuxRow ()
		throws Exception
	{
		// The expected version comes from the collector itself, so the test names no distribution;
		// the check below ties it to /etc/os-release.
		String	version = new PlatformInfoV2 ().getLinuxVersion ();
		// The real os.version is passed unchanged.
		assertArrayEquals (new String[] { ARCH, "Linux", version }, collect ("Linux", osVersion));
		// This machine has neither /etc/redhat-release nor /etc/SuSE-release.
		assertTrue (Files.readAllLines (Paths.get ("/etc/os-release")).contains ("PRETTY_NAME=\"" + version + "\""));
	}

	@Test
	public void collectsIntoTestTables ()
	{
		PlatformInfoV2test	collector = new PlatformInfoV2test ();
		CollectorTable[]	tables = collector.getTables ();
		// The test variant uses a table name that starts with "$" where the normal one starts with
		// "S".
		assertEquals ("$EC_PLATFORM_INFOV2", tables[0].getTableName ());
		assertEquals (3, tables[0].getColumns ().size ());
		Message[]	messages = collector.executeV2 ();
		assertEquals ("$EC_PLATFORM_INFOV2", messages[0].getTable ());
		assertEquals (2, messages[0].getDataVector ().size ());
	}

	@Test
	public void collectsByOsName ()
	{
		// On SunOS the arch and the uname -m output are joined by a dot, and os.version "5.10"
		// becomes "10".
		assertArrayEquals (new String[] { ARCH + "." + machine, "SunOS", "10" }, collect ("SunOS", "5.10"));
		// The "B." prefix is dropped, and a bare "B.11" is expected to become "11.00".
		assertArrayEquals (new String[] { ARCH, "HP-UX", "11.31" }, collect ("HP-UX", "B.11.31"));
		assertArrayEquals (new String[] { ARCH, "HP-UX", "11.00" }, collect ("HP-UX", "B.11"));
		// An unknown os.name is expected in the OS column as given, with a null version.
		assertArrayEquals (new String[] { ARCH, "Plan 9", null }, collect ("Plan 9", "4"));
	}

	@Test
	public void setsUpLog4jAndLogsAFailure ()
	{
		// No appender: the collector is run outside an agent that set up log4j.
		LogManager.resetConfiguration ();
		final List<String>	errors = new ArrayList<String> ();
		AppenderSkeleton	appender = new AppenderSkeleton () {
			protected void append (LoggingEvent event)
			{
				// Only error events are kept, as their rendered text after formatting.
				if ( event.getLevel () == Level.ERROR )
					errors.add (event.getRenderedMessage ());
			}

			public void close () { }

			public boolean requiresLayout () { return false; }
		};
		// Loggers under unix.any, such as the collector's class logger, pass their events up to
		// this appender.
		Logger.getLogger ("unix.any").addAppender (appender);
		try {
			// This machine has no /usr/bin/oslevel.
			assertArrayEquals (new String[] { null, null, null }, collect ("AIX", "7.2"));
		} finally {
			// The appender is removed in finally so that it does not collect events from later
			// tests.
			Logger.getLogger ("unix.any").removeAppender (appender);
		}
		// After resetConfiguration this passes only if running the collector configured the root
		// logger again, as initLog4j does.
		assertTrue (Logger.getRootLogger ().getAllAppenders ().hasMoreElements ());
		// Passing errors.toString() as the message shows what was actually logged when the check
		// fails.
		assertTrue (errors.toString (), errors.contains ("HCVHC0000E The unix.any.PlatformInfoV2 collector " +
				"encountered an exception in the executeV2() method. The following exception was not handled: " +
				"java.io.IOException"));
	}

	@Test
	public void derivesTheSolarisVersion ()
	{
		// Each pair is an os.version and the expected result: "5.5.1" and "5.6" turn "5." into
		// "2.", while "5.8" and "5.10" keep only the part after "5.".
		String[][]	cases = { { "5.6", "2.6" }, { "5.5.1", "2.5.1" }, { "5.8", "8" }, { "5.10", "10" } };
		for ( String[] c : cases ) {
			System.setProperty ("os.version", c[0]);
			// c[0] is the assertion message, so a failure names its case.
			assertEquals (c[0], c[1], new PlatformInfoV2 ().getSolarisVersion ());
		}
	}
}
