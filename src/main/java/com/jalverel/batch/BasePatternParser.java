package com.jalverel.batch;

import com.jalverel.RegisterPattern;
import com.jalverel.batch.exceptions.ExecuteException;
import com.jalverel.batch.exceptions.InvalidPatternException;
import com.jalverel.batch.exceptions.ParserException;
import com.jalverel.batch.exceptions.PatternException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * The Class BasePatternParser.
 *
 * @param <E> the parser data type
 * @param <P> the pattern
 */
abstract class BasePatternParser<E, P extends IPattern<?>> {
  
  /** The Constant logger. */
  protected static final Logger logger = Logger.getLogger(BasePatternParser.class);

  
  DailyRollingFileAppender logfileappender = null;
  ConsoleAppender logconsoleappender = null;
  
  /** The parser data. */
  protected E parserData;

  /** The registered patterns. */
  private List<P> registeredPatterns = new ArrayList<P>();

  /**
   * Instantiates a new base pattern parser.
   *
   * @param parserdata the parserdata
   * @throws InvalidPatternException the invalid pattern exception
   */
  public BasePatternParser(E parserdata) throws InvalidPatternException {
    super();
    this.parserData = parserdata;

  }

  /**
   * Gets the parser data.
   *
   * @return the parser data
   */
  public E getParserData() {
    return parserData;
  }

  /**
   * Register pattern.
   *
   * @param pattern the pattern
   * @throws InvalidPatternException the invalid pattern exception
   */
  protected void registerPattern(P pattern) throws InvalidPatternException {
    if (pattern.isValid()) {
      if(logger.isDebugEnabled())
      {
        logger.debug("Registering Pattern["+pattern.getPattern().toString()+"]");
      }
      getRegisteredPatterns().add(pattern);
    } else {
      throw new InvalidPatternException("An invalid pattern was encountered", null);
    }
  }

  /**
   * Gets the registered patterns.
   *
   * @return the registered patterns
   */
  protected List<P> getRegisteredPatterns() {
    return registeredPatterns;
  }

  /**
   * Do parse.
   *
   * @throws ParserException the parser exception
   * @throws PatternException the pattern exception
   */
  protected abstract void doParse() throws ParserException, PatternException;

  /**
   * Parse and execute.
   *
   * @throws ExecuteException the execute exception
   */
  public void parseAndExecute() throws ExecuteException {
    try {
      doParse();
      doExecute();
    } catch (ParserException e) {
      throw new ExecuteException("ParserException encountered.", e);
    } catch (PatternException e) {
      throw new ExecuteException("PatternException encountered", e);
    } 

  }

  /**
   * Execute the parsers functionality / what ever you wish to do.
   *
   * @throws ExecuteException the execute exception
   */
  protected abstract void doExecute() throws ExecuteException;

  /**
   * Cleans up if there is a shutdown event.
   */
  protected abstract void doShutdown();
  

  /**
   * Do register patterns.
   *
   * @throws InvalidPatternException the invalid pattern exception
   */
  protected void doRegisterPatterns() throws InvalidPatternException {
    // Includes inherited fields, so the common options of BaseCommandLineParser register for every
    // subclass.
    Field[] fields = getAnnotatedDeclaredFields(getClass(), RegisterPattern.class, true);
    for (Field f : fields) {
      f.setAccessible(true);
      try {
        // Fields are static, so f.get ignores the instance; the same pattern objects are shared by
        // all parsers of the class.
        Object obj = f.get(this);
        if (obj != null && obj instanceof IPattern<?>) {
          if(logger.isDebugEnabled())
          {
            logger.debug("Registring Pattern: =>  "+ obj.toString());
          }
          // Unchecked cast: any IPattern field is added without checking it is of type P.
          getRegisteredPatterns().add((P) obj);
        }
      } catch (IllegalArgumentException e) {
        throw new InvalidPatternException("IllegalArgumentException", e);
      } catch (IllegalAccessException e) {
        throw new InvalidPatternException("IllegalArgumentException", e);
      }
    }
  }
  
  /**
   * Gets the declared fields.
   *
   * @param clazz the clazz
   * @param recursively the recursively
   * @return the declared fields
   */
  private static Field[] getDeclaredFields(Class<?> clazz, boolean recursively) {
    // Gathers the class's own fields first, then those of its interfaces, then those of its
    // superclass chain; a null class ends the recursion.
    List<Field> fields = new LinkedList<Field>();

    if (clazz == null)
      return new Field[0];

    Field[] declaredFields = clazz.getDeclaredFields();
    Collections.addAll(fields, declaredFields);

    Class<?> superClass = clazz.getSuperclass();
    Class<?>[] infClass = clazz.getInterfaces();

    if (recursively) {
      for (Class<?> inc : infClass) {
        Field[] declaredFieldsInf = getDeclaredFields(inc, recursively);
        if (declaredFieldsInf.length > 0)
          Collections.addAll(fields, declaredFieldsInf);
      }

      Field[] declaredFieldsOfSuper = getDeclaredFields(superClass, recursively);
      if (declaredFieldsOfSuper.length > 0)
        Collections.addAll(fields, declaredFieldsOfSuper);
    }
    return fields.toArray(new Field[fields.size()]);
  }

  /**
   * Gets the annotated declared fields.
   *
   * @param clazz the clazz
   * @param annotationClass the annotation class
   * @param recursively the recursively
   * @return the annotated declared fields
   */
  private static Field[] getAnnotatedDeclaredFields(Class<?> clazz, Class<? extends Annotation> annotationClass, boolean recursively) {
    Field[] allFields = getDeclaredFields(clazz, recursively);
    List<Field> annotatedFields = new LinkedList<Field>();
    for (Field field : allFields) {
      // contains() keeps a field reached through more than one path from being registered twice.
      if (field.isAnnotationPresent(annotationClass) && !annotatedFields.contains(field))
        annotatedFields.add(field);
    }
    return annotatedFields.toArray(new Field[annotatedFields.size()]);

  }
  
  protected void initdebug()
  {
    final String PATTERN = "%d %-5p [%c{1}][%t] %m%n";

    Level level = getLogLevel();
    Logger appenderLogger = Logger.getLogger("com.jalverel");
    Logger vfsLogger = Logger.getLogger("org.apache.commons.vfs2");
 
    // In debug mode the appenders go on the root logger so all libraries log; otherwise only
    // com.jalverel loggers get them.
    if(level == Level.DEBUG)
    {
      appenderLogger = Logger.getRootLogger();
    }
    
    // resetConfiguration drops any earlier log4j setup before the console appender is attached.
    if(logconsoleappender == null)
    {
      Logger.getRootLogger().getLoggerRepository().resetConfiguration();
      logconsoleappender = new ConsoleAppender();
      logconsoleappender.setName("CONSOLE");
      logconsoleappender.setLayout(new PatternLayout(PATTERN));
      logconsoleappender.setThreshold(level);
      logconsoleappender.activateOptions();
      appenderLogger.addAppender(logconsoleappender);
      
      //in debug all classes for the tool kit and VFS go to debug, making it dificult to read.. so outside debug keep vfs at WARN.
      if(level != Level.DEBUG)
      {
        ConsoleAppender vfsConsoleAppender = new ConsoleAppender();
        vfsConsoleAppender.setName("CONSOLE");
        vfsConsoleAppender.setLayout(new PatternLayout(PATTERN));
        vfsConsoleAppender.setThreshold(Level.WARN);
        vfsConsoleAppender.activateOptions();
        vfsLogger.addAppender(vfsConsoleAppender);
      }
    }
    
    // This runs inside the constructor, before doParse, so logfile has a value only if one was set
    // earlier.
    String logfile = getLogFileName();
    if(logfile != null)
    {
      logfileappender = new DailyRollingFileAppender();
      logfileappender.setDatePattern("yyyy-MM-dd-HH");
      logfileappender.setName("FileLogger");
      logfileappender.setFile(logfile);
      logfileappender.setLayout(new PatternLayout(PATTERN));
      logfileappender.setThreshold(level);
      logfileappender.setAppend(true);
      logfileappender.activateOptions();
      
      appenderLogger.addAppender(logfileappender); 
      logger.info("**********************************************************************");
      logger.info("**********************************************************************");
      logger.info("**********************************************************************");
      logger.info("**********************************************************************");
      logger.info("**********************************************************************");
    }
  }
  
  protected abstract Level getLogLevel();
  protected abstract String getLogFileName();
  
  protected void writeJavaHeader()
  {
    logger.info("Java version: " + System.getProperty("java.version"));
    logger.info("Java Virtual Machine version: " + System.getProperty("java.vm.version"));
    logger.info("----------------------------------------------------------------------------");
  }

}
