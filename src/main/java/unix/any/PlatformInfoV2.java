package unix.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.Vector;

import org.apache.log4j.Logger;

public class PlatformInfoV2 extends UnixCollector {	
	// Name of the COLLECTOR
	private final String COLLECTOR_NAME = this.getClass().getName ();

	// Name of the method currently being executed
	private static final String EXECUTE_METHOD_NAME = "executeV2()";

	// Common message catalog
	private static final String COMMON_MESSAGE_CATALOG =
			"com.ibm.jac.msg.CollectorMessages";

	//	Collector version number
	public static final int RELEASE = 9;

	//	Brief description of the function of the Collector
	public static final String DESCRIPTION = "Description: " +
			"Collector for Patch Managment.";

	//	Array of parameter names that the Collector expects, where element 0
	//	specifies the name of the first parameter, element 1 specifies the name
	//	of the second parameter, etc.
	public static final String[] PARAMETERS = null;

	//	Names of the tables that this Collector collects
	public static final String[] TABLENAME = { "SEC_PLATFORM_INFOV2" };

	private static Logger log = Logger.getLogger (PlatformInfoV2.class);

	/**
	 * One row of columns per TABLENAME entry, at the same index. getTables reads
	 * TABLE_DEFINITION[i] for TABLENAME[i], so both arrays must keep the same length and order.
	 * The ARCH, OS, VERSION order must match the row built in executeV2.
	 */
	private static final CollectorTable.Column[][] TABLE_DEFINITION = 
	{ 
		{
			new CollectorTable.Column ("ARCH", Types.VARCHAR, 16),
			new CollectorTable.Column ("OS", Types.VARCHAR, 32),
			new CollectorTable.Column ("VERSION", Types.VARCHAR, 64)
		}
	};

	public static final String[] COMPATIBLE_OS	= { "AIX", "LINUX", "SUNOS", "HP-UX" };

	public String[] getCompatibleOS() { return COMPATIBLE_OS; }

	/** Gets the release number of the Collector.
	@return The release number.
	 */
	public int getReleaseNumber() { return RELEASE; }

	/** Gets a description of the function of the Collector.
	@return A description of the function of the Collector.
	 */
	public String getDescription() { return DESCRIPTION; }

	/** Gets a vector containing the parameter names that are
	expected by the Collector.
	@return An empty vector, as this Collector expects no parameters.
	 */
	public Vector getParameters()
	{
		Vector parameters = new Vector ();
		return parameters;
	}

	/** Gets an array of CollectorTable, where each CollectorTable 
	provides the name of a table that this Collector collects and a vector of 
	column definitions.
	@return An array of CollectorTable.
	 */
	public CollectorTable[] getTables()
	{
		CollectorTable[]	tables = new CollectorTable[TABLENAME.length] ;

		for ( int i = 0; i < TABLENAME.length; i++ ) {

			tables[i] = new CollectorTable (TABLENAME[i]);

			for ( int j = 0; j < TABLE_DEFINITION[i].length; j++ ) {
				tables[i].addColumn (TABLE_DEFINITION[i][j]);
			}
		}

		return tables;	
	}

	/**
     * Run the "oslevel -s" command and extract the AIX version from the output.
     * Example: for output of "5300-09-01-1032" this would return "5.3.9".
     * Falls back to the plain "oslevel" command if no version can be determined this way.
     * @exception Exception If the fallback command cannot be run
     * @return A string containing the AIX version.
     */
	public String getAIXVersion()
		throws Exception
	{
		logMethodEntry (log, "getAIXVersion()");
		String			line	= null;
		String			version	= null;
		Process			pid		= null;
		BufferedReader	pid_output = null;
		
		try {
            String[] args = new String [2];
            args[0] = "/usr/bin/oslevel";
            args[1] = "-s";
            
            pid		= Runtime.getRuntime ().exec (args);
            pid_output	= new BufferedReader (new InputStreamReader (pid.getInputStream ()));

            // Only a line starting with "5300" sets the version, and the last such line wins. Any
            // other output leaves version null and triggers the fallback below.
            while ( ( line = pid_output.readLine () ) != null ) {
            	line = line.trim ();
            	if (line.startsWith ("5300")) {
            		// Characters 5 and 6 hold the technology level, so "5300-09-01-1032" gives
            		// "09". A line shorter than 7 characters throws here, as does a non-numeric
            		// level at parseInt. The catch then falls back to plain oslevel.
            		String tl = line.substring (5, 7).trim ();  // get technology level and trim leading 0's
            		// Keeps at least one character, so "00" becomes "0" rather than empty.
            		while ((tl.length () > 1) && (tl.charAt (0) == '0')) {
            			tl = tl.substring (1);
            		}
            		// Levels above 6 are reported as "5.3.<level>", so "09" gives "5.3.9". Levels
            		// 0 to 6 all collapse to "5.3.0".
            		if (Integer.parseInt (tl) > 6) {
            			version = "5.3." + tl;
            		} else {
            			version = "5.3.0";
            		}
            	}
            }
            pid.waitFor ();
		} catch (Exception ex) {		
			stackTrace (ex, this, "getAIXVersionBeforeRel4");
			// An exception thrown by the fallback itself propagates to the caller.
			version = getAIXVersionBeforeRel4 ();
		} finally {
			if (pid != null) {
				pid.getInputStream ().close ();
				pid.getOutputStream ().close ();
				pid.getErrorStream ().close ();
			}
		}
		// Reached when the command ran but printed no "5300" line.
		if (version == null) {
			version = getAIXVersionBeforeRel4 ();
		}
		logMethodExit (log, "getAIXVersion()");
		return version;
	}

    
	/**
     * Run the "oslevel" command and extract the AIX version from the output.
     * Example: for output of "4.3.2.0" this would return "4.3.2" (dropping the last .0)
     * @exception Exception If the command cannot be run
     * @return A string containing the AIX version.
     */
	private String getAIXVersionBeforeRel4 ()
		throws Exception
	{
		logMethodEntry (log, "getAIXVersionBeforeRel4()");
		String 			line = new	String ();
		String			version = "Unknown";
		int 			index = 0;
		Process			pid	= null;
		BufferedReader	pid_output = null;
		
        String[] args = new String [1];
        args[0] = "/usr/bin/oslevel";
        
		pid = Runtime.getRuntime ().exec (args);
		pid_output	= new BufferedReader (new InputStreamReader (pid.getInputStream ()));
		try {

			// All output is read before waitFor, so the child cannot block on a full output pipe.
			while ( ( line = pid_output.readLine () ) != null ) {
				line = line.trim ();
				index =  line.lastIndexOf ('.');
				if (index > 0) version = line.substring (0, index);
			}

			pid.waitFor ();
		} finally {
			pid.getInputStream ().close ();
			pid.getOutputStream ().close ();
			pid.getErrorStream ().close ();
		}
		logMethodExit (log, "getAIXVersionBeforeRel4()");
		return version;	
	}

	/** Determine and return the version of SunOS.
	@return The version of SunOS, which is derived from the minor version number portion of system property os.version, as follows:
		substring (2) if os.version is "5.7" for example, or
		"2.".append (os.version) if the derived minor version number < 7.
	 */
	public String getSolarisVersion()
	{
		logMethodEntry (log, "getSolarisVersion()");
		// os.version must be set and, once "5." is stripped, must be a number up to its first '.',
		// or this throws.
		String	version	= System.getProperty ("os.version");

		if ( version.startsWith ("5.") )
			version = version.substring (2);

		// Compares the number before the first '.'. "5.6" becomes "6" and then "2.6", while "5.8"
		// and "5.10" stay "8" and "10".
		if ( Integer.parseInt (version.split ("\\.")[0]) < 7 )
			version = "2." + version;

		logMethodExit (log, "getSolarisVersion()");
		return version;
	}
	
	/**
     * Run the "/usr/bin/uname -m" command and return the machine hardware name from the output.
     * @exception Exception If the command cannot be run
     * @return A string containing the machine hardware name, or "Unknown".
     */
	private String getSolarisArchVersion ()
	throws Exception
	{
		logMethodEntry (log, "getSolarisArchVersion()");
		String 			line = new	String ();
		String			version = "Unknown";
		Process			pid	= null;
		BufferedReader	pid_output = null;
		
        String[] args = new String [2];
        args[0] = "/usr/bin/uname";
        args[1] = "-m";
        
		pid = Runtime.getRuntime ().exec (args);
		pid_output	= new BufferedReader (new InputStreamReader (pid.getInputStream ()));
		try {

			// The last non-blank line wins. Blank output keeps "Unknown", so this never returns an
			// empty string.
			while ( ( line = pid_output.readLine () ) != null ) {
				line = line.trim ();
				if (!line.equals(""))
					version = line;
			}

			pid.waitFor ();
		} finally {
			pid.getInputStream ().close ();
			pid.getOutputStream ().close ();
			pid.getErrorStream ().close ();
		}
		logMethodExit (log, "getSolarisArchVersion()");
		return version;	
	}
	
	/** Determine the version of Linux and return it as a string.
	@return A string that represents the version of Linux on which the Collector is running.
	 */
	public String getLinuxVersion()
	throws Exception
	{
		logMethodEntry (log, "getLinuxVersion()");
		String	version = null;
		String	line	= null;
		BufferedReader in = null;

		// Check the version of Red Hat.
		File	file	= new File("/etc/redhat-release");

		// check the version of SUSE
		if (!file.exists()) {
			// Read only when /etc/redhat-release is absent.
			file = new File("/etc/SuSE-release");
		}

		if ( file.exists() ) {
			log.debug ("file: " + file.getPath ());
			in = new BufferedReader (new FileReader (file));
			try {
				// Only the first line is used, and text from the first '(' on is dropped, so "Foo
				// release 7.9 (Core)" gives "Foo release 7.9". An empty file leaves version null,
				// and because this branch skips the os-release and lsb-release checks, the result
				// is "Unknown Version".
				if ( (line = in.readLine ()) != null ) {
					log.debug ("line: " + line);
					
					if ( line.indexOf ('(') > 0 )
						version = line.substring (0, line.indexOf ('(') ).trim ();
					else
						version = line;
			
					log.debug ("version: " + version);
			}
			} finally {
				in.close();
			}
		}
		else {
			in = null;
		// The os-release and lsb-release files are read only when neither release file above
		// exists. Each is tried in this order, only while version is still null.
		if (version == null) {
			// Check the version of Enterprise Linux
			file = new File("/etc/os-release");
			if (file.exists()) {
				log.debug ("file: " + file.getPath ());
				in = new BufferedReader (new FileReader (file));
				try {
					line = null;
					while ( (line = in.readLine ()) != null ) {
						line = line.trim ();
						log.debug ("line: " + line);
						if (line.startsWith ("PRETTY_NAME=")) {
							line = line.substring (line.indexOf ('=') + 1);
							// Only a double-quoted value with at least one character inside is
							// accepted, so PRETTY_NAME="Foo 9" gives Foo 9. An unquoted value is
							// skipped and the next file is tried.
							if ((line.length () > 2) && line.startsWith ("\"") && line.endsWith ("\"")) {				
								version = line.substring (1, line.length () - 1);
								break;
							}
						}
					}
					log.debug ("version: " + version);
	
				} finally {
					in.close ();
				}
			}
		}
		// Read only when /etc/os-release is missing or had no quoted PRETTY_NAME.
		if (version == null) {
			// Check the version of Enterprise Linux
			file = new File("/usr/lib/os-release");
			if (file.exists()) {
				log.debug ("file: " + file.getPath ());
				in = new BufferedReader (new FileReader (file));
				try {
					line = null;
					while ( (line = in.readLine ()) != null ) {
						line = line.trim ();
						log.debug ("line: " + line);
						if (line.startsWith ("PRETTY_NAME=")) {
							line = line.substring (line.indexOf ('=') + 1);
							if ((line.length () > 2) && line.startsWith ("\"") && line.endsWith ("\"")) {				
								version = line.substring (1, line.length () - 1);
								break;
							}
						}
					}
					log.debug ("version: " + version);
	
				} finally {
					in.close ();
				}
			}
		}
		if (version == null) {	
			// Check the version of Ubuntu
			file = new File("/etc/lsb-release");
			if ( file.exists() && version==null ) {
				log.debug ("file: " + file.getPath ());
		
				in = new BufferedReader (new FileReader (file));
				try {
					line = null;
					while ( (line = in.readLine ()) != null ) {
						line = line.trim ();
						log.debug ("line: " + line);
						if (line.startsWith ("DISTRIB_DESCRIPTION=")) {
							line = line.substring (line.indexOf ('=') + 1);
							// Same quoting rule as for PRETTY_NAME.
							if ((line.length () > 2) && line.startsWith ("\"") && line.endsWith ("\"")) {
									version = line.substring (1, line.length () - 1);
									break;
							}
						}
					}
					log.debug ("version: " + version);
				} finally {
					in.close ();
				}
			}
		}
		}
		if (version == null) {
			version = "Unknown Version";
		}
		logMethodExit (log, "getLinuxVersion()");
		return version;
	}

	


	/** Performs the work of a PlatformInfoV2.
	@return A toolkit Message object
	 */
	public Message[] executeV2()
	{
		Vector[] columns = null;
		CollectorTable[] tables = null;
		String[] headers = null;

		// if log4j not already initialized, initialize it manually
		if (isNotInitialized) {
			initLog4j();
		}

		if (log.isDebugEnabled())
			log.debug (COLLECTOR_NAME + "." + " " + "Release: " +
					getReleaseNumber ());

		logMethodEntry (log, EXECUTE_METHOD_NAME);

		tables = getTables();

		// Get the column definitions for the table
		columns = new Vector[TABLENAME.length];

		// Create a new Message object for each table
		Message[] stats = new Message[TABLENAME.length];

		for ( int i = 0; i < TABLENAME.length; i++ ) {
			// Messages are named from TABLENAME, not from the tables returned by getTables, so
			// overriding getTables does not rename them.
			stats[i] = new Message(TABLENAME[i]);

			// setup the column headers on the datavector.
			columns[i] = tables[i].getColumns();
			// The header row goes into data vector element 0, ahead of any data row, with one name
			// per column in table order.
			headers = new String[columns[i].size()];
			for ( int j = 0; j < columns[i].size(); j++ ) {
				headers[j] = ((CollectorTable.Column)columns[i].elementAt (j)).getName();
			}

			// this inserts column headers into vector element 0
			stats[i].getDataVector().addElement(headers);
		}


		// Any exception, including an unset os.name, produces one row of three nulls. The table
		// therefore always gets exactly one data row after the header.
		try {
			String	osname	= System.getProperty ("os.name");
			String	osarch  = System.getProperty ("os.arch");
			String	osver	= null;
			log.debug ("Osname : " + osname);
			log.debug ("Osarch : " + osarch);
			
			// os.name must match one of these names exactly. Any other name leaves osver null in
			// the row.
			if ( osname.equals ("AIX") ) {
				osver	= getAIXVersion();
				log.debug ("Osver : " + osver);
			}
			else if ( osname.equals ("SunOS") ) {
				osver = System.getProperty ("os.version");
				log.debug ("Osver : " + osver);

				// "5.10" becomes "10".
				if ( osver.startsWith ("5.") ) {
					osver = osver.substring (2);
					log.debug ("Osver : " + osver);
				}
				
				// Joins os.arch with the uname -m output, so "sparc" and "sun4v" give
				// "sparc.sun4v". The command runs twice: once for the check and once for the
				// value.
				if (!getSolarisArchVersion().equals("")) {
					osarch = osarch + "." + getSolarisArchVersion();
					log.debug ("Osarch : " + osarch);
				}
				
				log.debug ("Osver : " + osver);
			}
			else if ( osname.equals ("Linux") ) {

				osver	= getLinuxVersion();
				log.debug ("Osver : " + osver);
			}
			else if ( osname.equals ("HP-UX") ) {

				osver = System.getProperty ("os.version");
				log.debug ("Osver : " + osver);

				// "B.11.31" becomes "11.31".
				if ( osver.startsWith ("B.") ) {
					osver = osver.substring (2);
					log.debug ("Osver : " + osver);
				}

				// A bare two-character release such as "11" is padded to "11.00".
				if ( osver.length () == 2 ) {
					osver = osver + ".00";
					log.debug ("Osver : " + osver);
				}
				log.debug ("Osver : " + osver);
			}

			// Values must stay in the ARCH, OS, VERSION order of TABLE_DEFINITION.
			stats[0].getDataVector().addElement(new String[] { osarch, osname, osver });	

		} catch (Exception e) {
			logMessage ("HCVHC0000E",
					COMMON_MESSAGE_CATALOG,
					"The {0} collector encountered an exception in the {1} method. " +
							"The following exception was not handled: {2}",
					new Object[] {COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName()});
			stats[0].getDataVector().addElement(new String[] { null, null, null });	
		}

		logMethodExit (log, EXECUTE_METHOD_NAME);

		return stats;
	}
}
