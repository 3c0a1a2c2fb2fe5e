/*
 * Gives the unix.any collectors shared logging helpers on top of the agent's CollectorV2 base. The
 * isNotInitialized field records, when an instance is built, whether the root logger has any
 * appender; a collector can test it and call initLog4j before it logs. logMessage looks up its
 * text in a resource bundle, fills in the arguments and logs the result at error level under the
 * calling collector's class.
 */
package unix.any;

import com.ibm.jac.CollectorV2;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/** Base class of the collectors in unix.any: their logging and messages. */
public abstract class UnixCollector extends CollectorV2 {

	// True while log4j has not been set up: the agent sets it up, a collector run outside it does not.
	protected boolean isNotInitialized =
			!Logger.getRootLogger ().getAllAppenders ().hasMoreElements ();

	/** Sets log4j up with its basic console configuration. */
	protected void initLog4j()
	{
		// This adds a console appender to the root logger, so the check in the field's initializer
		// would now be false as well.
		BasicConfigurator.configure ();
		isNotInitialized = false;
	}

	/** Logs a debug line marking entry to the named method. */
	protected void logMethodEntry (Logger log, String method)
	{
		log.debug ("Entering " + method);
	}

	/** Logs a debug line marking exit from the named method. */
	protected void logMethodExit (Logger log, String method)
	{
		log.debug ("Exiting " + method);
	}

	/** Logs the exception with its stack trace, naming the object's class and the method. */
	protected void stackTrace (Exception ex, Object obj, String method)
	{
		// The logger is named after obj's class, not this class, so the line goes to that class's
		// logger.
		Logger.getLogger (obj.getClass ()).error (obj.getClass ().getName () + "." + method, ex);
	}

	/** Logs a message at error level behind its id. The text is the id's entry in the catalog
	bundle where that is on the class path, else defaultText; its {n} places are filled from args.
	 */
	protected void logMessage (String id, String catalog, String defaultText, Object[] args)
	{
		String	text = defaultText;

		try {
			// A MissingResourceException comes both when the bundle is not found and when it has
			// no entry for id, so both cases keep defaultText.
			text = ResourceBundle.getBundle (catalog).getString (id);
		} catch (MissingResourceException e) {
			// The catalog is the agent's: without it the default text is used.
		}
		// The line is the id, a space, then the text with {0}, {1} and so on replaced by args, for
		// example "HCVHC0000E The unix.any.PlatformInfoV2 collector encountered an exception…"; no
		// exception object is attached.
		Logger.getLogger (getClass ()).error (id + " " + MessageFormat.format (text, args));
	}
}
