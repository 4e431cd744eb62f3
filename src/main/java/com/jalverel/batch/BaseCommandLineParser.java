/*
 * Matches each registered option pattern against the argument array, falling back to an
 * environment variable, and records every match in a found list that subclasses query in
 * doExecute. The constructor sets up logging and registers @RegisterPattern fields. doParse then
 * merges any --property file into the arguments, sets and decrypts pattern values, and throws when
 * a required pattern is missing. Patterns are static, so values set on them are shared across
 * parser instances.
 */
package com.jalverel.batch;

import com.jalverel.RegisterPattern;
import com.jalverel.batch.exceptions.InvalidPatternException;
import com.jalverel.batch.exceptions.ParserException;
import com.jalverel.batch.exceptions.PatternException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.vfs2.util.Cryptor;
import org.apache.commons.vfs2.util.CryptorFactory;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class BaseCommandLineParser extends BasePatternParser<String[], GetOptLongStringPattern> {

  protected static final Logger logger = Logger.getLogger(BaseCommandLineParser.class);
  /**
   * Filled by processPattern in discovery order, once per occurrence of an option.
   */
  List<GetOptLongStringPattern> foundPatterns = new ArrayList<GetOptLongStringPattern>();
  /**
   * Static, so the command-line dump in doParse is logged at most once per JVM.
   */
  private static boolean reportedCmdValues = false;

  public BaseCommandLineParser(String[] parserdata)
      throws InvalidPatternException {
    super(parserdata);
    // initdebug runs before any parsing, so getLogLevel scans raw arguments and getLogFileName
    // only sees a --log value that an earlier parse set on the shared static pattern.
    initdebug();
    doRegisterPatterns();
  }

  /**
   * Registered for every subclass, since doRegisterPatterns also walks superclass fields; none of
   * these is required.
   */
  @RegisterPattern
  static GetOptLongStringPattern klass = new GetOptLongStringPattern("--class", "Full path to a Class that extends BaseCommandLineParser.", false);

  @RegisterPattern
  static GetOptLongStringPattern kfunction = new GetOptLongStringPattern("--function", "If the anotation @RegisterFunction is set on a class that extends BaseCommandLineParser; you can use this named function vs using --class", false);

  @RegisterPattern
  static GetOptLongStringPattern help = new GetOptLongStringPattern("--help", "Print help and exist", false);
  
  @RegisterPattern
  static GetOptLongStringPattern libDir = new GetOptLongStringPattern("--libdir", "Location of the tool kits library files it not in the default lib location.", false);
  
  @RegisterPattern
  static GetOptLongStringPattern debug = new GetOptLongStringPattern("--debug", "Turn on debug out put, used when issues occur.", false);
  
  @RegisterPattern
  static GetOptLongStringPattern logfile = new GetOptLongStringPattern("--log", "Optional log file to write STDOUT and ERROR. Note we always write to console.", false);
  
  @RegisterPattern
  static GetOptLongStringPattern propertyfile = new GetOptLongStringPattern("--property", "Optional location to a propertyfile for loading name=value pairs for runtime data.", false);
   
  @Override
  protected void doParse() throws ParserException, PatternException {
    try {
      // Runs first so property entries are matched below exactly like command-line arguments.
      processPropertyFile();
    } catch (IOException e) {
      throw new ParserException("Error while processing property file...", e);
    }
    if(logger.isDebugEnabled())
    {
      String[] commandline = getParserData(); 
      String out = "";
      for (String cmd : commandline) {
        out+=" "+cmd;
      }
      if(reportedCmdValues == false)
      {
        logger.debug("Command Line Data:["+out+"] for class: "+ this.getClass().getName());
        reportedCmdValues = true;
      }
    }
    
    for (GetOptLongStringPattern pattern : getRegisteredPatterns()) {
      if(logger.isDebugEnabled()){
        logger.debug("Processing Pattern:"+ pattern.toString());
      }
      boolean found = false;
      GetOptLongStringPattern newPattern = null;
      // Look for the value on the command line.
      for (int i = 0; i < getParserData().length; i++) {
        String value = getParserData()[i];
        String[] result = null;
        
        // A fresh copy per argument, used only if the option was already found, so a repeat gets
        // its own value instead of overwriting the first.
        newPattern = new GetOptLongStringPattern(pattern.getPattern(), pattern.getDescription(), pattern.isRequired(), pattern.mask(), pattern.getEnvName());
        
        if(value.startsWith(pattern.getPattern() + pattern.getSeparator()) ){
          // String.split treats the separator as a regular expression; the limit of 2 keeps later
          // separators inside the value.
          result = value.split(pattern.getSeparator(), 2);
          if (getFoundPattern(pattern) == null) {
           pattern.setCommandlineValue(result[1]);
          }
          else
          {
            newPattern.setCommandlineValue(result[1]);
            // The rest of this pattern's processing now uses the copy, while getFoundPattern still
            // returns the first occurrence.
            pattern = newPattern;
          }
          processPattern(pattern);
          found = true;
          printPattern(pattern, false);
        }
        else if(value.startsWith(pattern.getPattern()) && value.replace(pattern.getPattern(), "").length() == 0 )
        {
          if(logger.isInfoEnabled())
          {
            logger.info("Found "+ pattern.getPattern() +" on the command line, as a switch");
          }
          // An argument made of just the option name, such as -X, sets no value here, so
          // processPattern records it as a switch without decrypting.
          pattern.isSwitch(true);
          processPattern(pattern);
          found = true;
        }
      }
      
      // process ENV
      if(!found){
        if(logger.isDebugEnabled())
        {
          logger.debug("Pattern " + pattern.getPattern() + " on the command line was not found: Entering ENV Lookup");
        }
        
        // Env lookup compares names case-insensitively; each matching variable sets the value and
        // adds a found entry.
        if(pattern.getEnvName() != null)
        {
          String patternEnvName = pattern.getEnvName();
          if(logger.isDebugEnabled())
          {
            logger.debug("Pattern " + pattern.getPattern() + " on the command line: Has environment Name: "+ pattern.getEnvName());
          }
          for (String envname : System.getenv().keySet()) {
            if(logger.isDebugEnabled())
            {
              logger.debug("Checking ENV Variable for match: "+ envname);
            }
            
            if(patternEnvName.equalsIgnoreCase(envname))
            {
              if(logger.isDebugEnabled())
              {
                logger.debug("Checking ENV Variable for matches setting to pattern: "+ envname);
              }
              pattern.setCommandlineValue(System.getenv().get(envname));
              processPattern(pattern);
              printPattern(pattern, true);
              found = true;
            }
          }
        }
      }
      
      // An environment value counts as found; parseAndExecute wraps this exception in an
      // ExecuteException.
      if (!found & pattern.isRequired()) {
        throw new PatternException("Required Key: [" + pattern.getPattern() + "] Not Found", null);
      }
    }
    
    if(logger.isDebugEnabled())
    {
      String out = "";
      for (GetOptLongStringPattern pattern : getRegisteredPatterns()) {
        out+=" "+pattern.getPattern();
      }
      logger.info("Registered Patterns:["+out+"] for class: "+ this.getClass().getName());
    }
    
  }

  public  List<GetOptLongStringPattern> getFoundPatterns() {
    return foundPatterns;
  }

  /**
   * Matches by pattern string, so it returns the first occurrence plus each repeat copy, in found
   * order.
   */
  public  List<GetOptLongStringPattern> getFoundPatterns(GetOptLongStringPattern object) {
    List<GetOptLongStringPattern>  results = new ArrayList<GetOptLongStringPattern>();
    for (GetOptLongStringPattern pattern : getFoundPatterns()) {
      if(object.getPattern().equals(pattern.getPattern()))
      {
        results.add(pattern);
      }
    }
    return results;
  }

  /**
   * The earliest recorded match, or null when the option was absent from both arguments and
   * environment.
   */
  public GetOptLongStringPattern getFoundPattern(GetOptLongStringPattern object) {
    for (GetOptLongStringPattern pattern : getFoundPatterns()) {
      if(object.getPattern().equals(pattern.getPattern()))
      {
        return pattern;
      }
    }
    return null;
  }
  
  private void printPattern(GetOptLongStringPattern pattern, boolean isenv)
  {
    if(logger.isInfoEnabled())
    {
      String value = pattern.getCommandlineValue();
      if(pattern.mask())
      {
        // Each character becomes *, so secret turns into ******; the value shown is already
        // decrypted by processPattern.
        value = value.replaceAll(".", "*");
      }
      String message = "Found "+ pattern.getPattern() +" on the command line, Setting to value: "+  value;
      if(isenv)
      {
        message = "Found "+ pattern.getEnvName()  +", Setting to value: "+   value;
      }
      
      logger.info(message);
    }
  }
  
  private void processPattern(GetOptLongStringPattern pattern) throws ParserException
  {
    if(pattern.getCommandlineValue() != null)
    {
      String val = pattern.getCommandlineValue();
      try {
        // Reverses Encrypt's output: {ABC} loses its braces and ABC is decrypted; any failure
        // becomes a ParserException.
        if(val.startsWith("{") && val.endsWith("}"))
        {
          if(logger.isDebugEnabled())
          {
            String message = "Encrypted Value " + val + " on the command line; decrypting for pattern value";
            logger.debug(message);
          }
          Cryptor cryptor = CryptorFactory.getCryptor();
          val = val.substring(1, val.length()-1);
          val = cryptor.decrypt(val);
        }
        pattern.setCommandlineValue(val);
      } catch (Exception e) {
        throw new ParserException("Unable to decrypt password", e);
      }
    }
    // Added even without a value, which is how switches are recorded.
    foundPatterns.add(pattern);
  }
  
  /**
   * Runs from the constructor before parsing, so property-file entries are not seen; only an
   * argument exactly equal to --debug selects DEBUG.
   */
  protected Level getLogLevel() {
    for (String data : getParserData()) {
      if("--debug".equals(data))
      {
        return Level.DEBUG;
      }
    }
    return Level.INFO;
  }
  
  protected String getLogFileName()
  {
    // Reads the static --log pattern that doParse sets, so during construction it is null unless
    // an earlier parse set it.
    String loggerfile = logfile.getCommandlineValue();
    if(loggerfile != null)
    {
      logger.info("Setting logfile to ["+ loggerfile + "]");
    }
    return loggerfile;
  }

  // If patterns are defined this look for the file on the command line and loads the name =value; then adds to the parserData object
  void processPropertyFile() throws IOException
  {
    Properties prop = new Properties();
    InputStream input = null;
    
    for (int i = 0; i < getParserData().length; i++) {
      String value = getParserData()[i];
      String[] result = null;
      // The break below means only the first --property argument is loaded; a missing file's
      // IOException becomes a ParserException in doParse.
      if(value.startsWith(propertyfile.getPattern() + propertyfile.getSeparator()) ){
        result = value.split(propertyfile.getSeparator(), 2);
        assert result.length == 2;
        String propval =  result[1];
        input = new FileInputStream(propval);  
        // load a properties file
        try {
          prop.load(input);
        } finally {
          input.close();
        }
        break;
      }
    }
    
    //Add the property values to the command Line array
    if(!prop.isEmpty())
    {
      // Arrays.asList is fixed-size, so it is copied before entries are added.
      List<String> listFromArray = Arrays.asList(parserData);
      List<String> tempList = new ArrayList<String>(listFromArray);
      for (Object key : prop.keySet()) {
        String k = (String)key;
        String val = prop.getProperty(k);
        // Entries land after the real arguments, so if a property key --log and a --log argument
        // both appear, the argument's value stays on the shared pattern and the property one
        // becomes a repeat; Properties iterate in hash order.
        tempList.add(k + propertyfile.getSeparator() + val);
      }
      parserData = tempList.toArray(new String[0]);
    }

  }

  

}
