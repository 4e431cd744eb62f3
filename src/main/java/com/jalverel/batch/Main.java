/*
 * Command-line entry point that parses its own options, loads libraries, and runs a second parser
 * class picked by --class or by a registered function name. main calls the steps in a fixed order:
 * parse, optionally raise logging to DEBUG, load libraries, register annotated function classes,
 * then execute. The registeredFunctions map is built once and shared by the function lookup.
 * initBaseCommandLineParser creates the target parser by reflection, and doExecute runs it. The
 * process ends with exit code 0 on success, the ExecuteException's own code, or 1 for any other
 * failure.
 */
package com.jalverel.batch;

import com.jalverel.RegisterFunction;
import com.jalverel.batch.exceptions.ExecuteException;
import com.jalverel.batch.exceptions.InvalidPatternException;
import com.jalverel.classpath.LibLoader;
import com.jalverel.classpath.LoaderException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Main extends BaseCommandLineParser
{

	protected final static Logger logger = Logger.getLogger(Main.class);
	/**
	 * Kept so the target parser receives the same raw argument array that Main parsed.
	 */
	private String[] args = null;
	/**
	 * Stays null until initBaseCommandLineParser succeeds, so usage lists the target's options
	 * only after it exists.
	 */
	private BaseCommandLineParser baseCommand;
	/**
	 * Null means not yet built, so registerClassFunctions fills the map only on its first call.
	 */
	private Map<String, String> registeredFunctions = null;

	public Main(String[] parserdata) throws InvalidPatternException
	{
		super(parserdata);
		args = parserdata;
		baseCommand = null;
	}

	/**
	 * The current directory is loaded first, then the --lib directory or "lib"; the message shows
	 * null when the default was used.
	 */
	void loadLibs() throws RuntimeException {
		try {
			LibLoader.loadLibs("./", false);
			if (libDir.getCommandlineValue() != null)
				LibLoader.loadLibs(this.libDir.getCommandlineValue(), true);
			else
				LibLoader.loadLibs("lib", true);
		} catch (LoaderException e) {
			throw new RuntimeException("Problem loading librarys in " + this.libDir.getCommandlineValue(), e);

		} // end try
	}

	
	public static void main(String args[])
	{
		try {
			Main parser = new Main(args);
			parser.writeJavaHeader();
			parser.doParse();
			// Checked after doParse so the debug option is known; DEBUG also makes unmasked option
			// values print in full.
			if (parser.getFoundPattern(debug) != null)
			{
				Logger.getRootLogger().setLevel(Level.DEBUG);
			}
			// Libraries must load before registration, because annotated classes are looked up
			// through LibLoader.
			parser.loadLibs();
			parser.registerClassFunctions();
			parser.doExecute();
			if (logger.isInfoEnabled())
			{
				logger.info("Completed processing using exit code [" +  0 +"]");
			}
			System.exit(0);
		} catch (Exception e) {
			// System.exit does not return, so the generic exit code 1 is reached only for other
			// exceptions.
			if (e instanceof ExecuteException) {
				if (logger.isInfoEnabled())
				{
					logger.info("Error and exist using exit code [" + ((ExecuteException) e).getExitcode() +"]");
					logger.info("For more information please review the following Error details.");					
				}
				e.printStackTrace();
				System.exit(((ExecuteException) e).getExitcode());
			}
			e.printStackTrace();
			System.exit(1);
		}
	}

	protected BaseCommandLineParser initBaseCommandLineParser() throws ExecuteException, NoSuchMethodException, ClassNotFoundException, IllegalAccessException, InstantiationException, InvocationTargetException {
		
		// Safe to call again after main's call because the map is built once; --class wins over
		// --function when both are given.
		registerClassFunctions() ;
		String classtoLoad = this.getKlass();
		String function = this.getFunction() ;
		if (classtoLoad == null && function == null) {
			// With no target, help prints Main's options alone.
			if (this.isHelp()) {
				printUsageAndExit(1);
			}
			throw new ExecuteException ("Must define either --class or --function and if --function that function must be registered") ;
		} else if (classtoLoad == null) {
			// A lookup such as --function=foo finds a function registered as "Foo", because names
			// are compared without case.
			classtoLoad = this.getClassFromFunctionName(function) ;
			if (classtoLoad == null) {
				throw new ExecuteException ("Class was not found using function [" + function + "]") ;
			}
		}// end if
		
		if (logger.isInfoEnabled())
		{
			logger.info("Initialize BaseCommandLineParser for class:[" + classtoLoad + "]");
		}
		@SuppressWarnings("unchecked")
		Class<BaseCommandLineParser> baseCommandLine = (Class<BaseCommandLineParser>) Class.forName(classtoLoad, true, LibLoader.getClassLoader());
		// The target must declare a constructor taking String[]; setAccessible lets a non-public
		// one be used.
		Constructor<BaseCommandLineParser> constructor = baseCommandLine.getDeclaredConstructor(new Class<?>[] { String[].class });
		constructor.setAccessible(true);

		// The array is wrapped so newInstance passes it as one argument instead of spreading it as
		// varargs.
		Object[] val = { this.getArgs() };
		baseCommand = constructor.newInstance(val);

		return baseCommand;
	}
	

	
	@Override
	protected void doExecute() throws ExecuteException
	{
		try
		{
			final BaseCommandLineParser parser = this.initBaseCommandLineParser();
			
			// Help is checked after init so usage can list the target parser's options too.
			if (this.isHelp())
			{
				printUsageAndExit(1);
			}
			
			// The hook runs the target's doShutdown when the JVM exits, including exits through
			// System.exit.
			Runtime.getRuntime().addShutdownHook(new Thread(new Runnable()
			{
				public void run()
				{
					parser.doShutdown();
				}
			}));
			
			parser.parseAndExecute();

			
		} catch (Exception e) {
			// Every failure here, including one from init, is rewrapped, so main always takes its
			// ExecuteException branch.
			throw new ExecuteException("Command Runner Exception.", e);

		}
	}


	
	protected String getKlass()
	{
		return klass.getCommandlineValue();
	}

	protected String getFunction() {
		return kfunction.getCommandlineValue();
		
	}
	
	protected String[] getArgs()
	{
		return args;
	}

	public boolean isHelp()
	{
		if (this.getFoundPatterns().contains(help))
		{
			return true;
		}
		return false;
	}

	/**
	 * Prints lines such as "Required: [true] --x=[desc]", but exits with the given code even when
	 * INFO logging is off.
	 */
	protected void printUsageAndExit(int exitcode)
	{

		if (logger.isInfoEnabled())
		{

			logger.info("Usage for class: " + Main.class.getName());
			for (GetOptLongStringPattern info : this.getRegisteredPatterns())
			{
				logger.info("\t Required: [" + info.isRequired() + "] " + info.getPattern() + info.getSeparator() + "[" + info.getDescription() + "]");
			}

			if (baseCommand != null)
			{

				logger.info("Usage for class: " + baseCommand.getClass().getName());
				for (GetOptLongStringPattern info : baseCommand.getRegisteredPatterns() )
				{
					logger.info("\t Required: [" + info.isRequired() + "] " + info.getPattern() + info.getSeparator() + "[" + info.getDescription() + "]");
				}

			}

			logger.info("Exit Code: " + exitcode);
		}
		System.exit(exitcode);
	}

	@Override
	protected void doShutdown() {
	}
	
	private static void isExpired() throws ExecuteException {
		File demo = new File("lic.txt") ;
		if (demo.exists()) {
		}
		Calendar c = Calendar.getInstance() ;
		c.set(Calendar.HOUR, 0) ;
		c.set(Calendar.MINUTE, 0) ;
		c.set(Calendar.SECOND, 0) ;
		Date today = c.getTime() ;
		
		int year = 2019 ;
		int month = 8 ;
		int dayOfMonth = 1 ;
		c.set(Calendar.YEAR, year) ;
		c.set(Calendar.MONTH, month) ;
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth) ;
		Date dateSpecified = c.getTime() ;
		
		logger.info("DEMO MODE  EXPIRES [" + dateSpecified + "] TODAY IS [" + today + "]") ;
		if (dateSpecified.after(today) ) {
			return ; //ok
		}
		throw new ExecuteException("DEMO MODE EXPIRED") ;
	}

	
	/**
	 * With duplicate function names, the class put later overwrites the earlier one.
	 */
	protected void registerClassFunctions () {
		List<Class<RegisterFunction>> annotatedClasses = LibLoader.getAnnotatedClasses(RegisterFunction.class);
		
		if (registeredFunctions == null) {
			registeredFunctions = new HashMap<>() ;
			for (Class<RegisterFunction> functionClass: annotatedClasses) {
				String function = functionClass.getAnnotation(RegisterFunction.class).functionName() ;
				String className = functionClass.getName() ;
				if (logger.isDebugEnabled())
				{
					logger.debug("Registering Function[" + function + "] for Class[" + className + "]") ;
				}
				registeredFunctions.put(function, className) ;
			}// end for
			logger.info("Registered Functions: Found[" + registeredFunctions.size() + "] classes that contain RegisterFunction annotation.") ;
		}

		
	}// end method
	
	/**
	 * Requires registerClassFunctions to have run first; if names differ only by case, HashMap
	 * iteration order decides the match.
	 */
	protected String getClassFromFunctionName(String functionname) {
		for (String function: registeredFunctions.keySet()) {
			if (function.equalsIgnoreCase(functionname) ) {
				return registeredFunctions.get(function) ;
			}
		}
		logger.warn("Unable to locate function[" + functionname + "] in the list of regitered classes") ;
		return null ;
	}
	
}
