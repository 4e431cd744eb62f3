/*
 * Reads a value twice from the console without echo and, if both entries match, prints its Commons
 * VFS Cryptor encryption wrapped in braces. It runs through the BaseCommandLineParser flow, so the
 * required -X option must be found before doExecute acts. The braced form is what processPattern
 * later recognizes and decrypts when the value is passed as an option.
 */
package com.jalverel;

import com.jalverel.batch.BaseCommandLineParser;
import com.jalverel.batch.GetOptLongStringPattern;
import com.jalverel.batch.Main;
import com.jalverel.batch.exceptions.ExecuteException;
import com.jalverel.batch.exceptions.InvalidPatternException;

import java.io.Console;
import java.util.Arrays;

import org.apache.commons.vfs2.util.Cryptor;
import org.apache.commons.vfs2.util.CryptorFactory;

public class Encrypt extends BaseCommandLineParser {

  public Encrypt(String[] parserdata) throws InvalidPatternException {
    super(parserdata);
  }

  /**
   * Required, so doParse throws a PatternException when -X is not found and doExecute never runs.
   */
  @RegisterPattern
  static GetOptLongStringPattern x = new GetOptLongStringPattern("-X", "Encrypt a value for use with the tool kit's values.", true);

  @Override
  @SuppressWarnings("all")
  protected void doExecute() throws ExecuteException {
    if (getFoundPattern(x) != null) {
      Console con = System.console();
      char[] cval = con.readPassword("Type in the value to encrypt: ");      
      char[] cval2 = con.readPassword("Type in the value to encrypt Again: ");
      String password = new String(cval);
      String password2 = new String(cval2);   
      if(!password.equals(password2))
      {
        System.out.println("The values do not match.");
        // A mismatch ends the JVM with status 0 before anything is encrypted.
        System.exit(0);
      }
   
      Arrays.fill(cval, ' '); //Blank array
      Arrays.fill(cval2, ' '); //Blank array
      
      Cryptor cryptor = CryptorFactory.getCryptor();
      try {
        String encryptedPassword = cryptor.encrypt(password);
        String layout = "-------> {" + encryptedPassword +"} <--------";
        // The braces belong to the copied value, since processPattern only decrypts values
        // starting with { and ending with }.
        System.out.println("The encrypted value is between -> and <- excluding spaces including the { and } characters.");
        System.out.println(layout);
      } catch (Exception e) {
        throw new ExecuteException("Unable to encrypt the password");
      }
      System.exit(0);
    }

  }

  @Override
  protected void doShutdown() {

  }

  public static void main(String[] args) {
    // Runs this class through Main as if "--class=com.jalverel.Encrypt -X" had been typed.
    String[] myargs = { "--class=com.jalverel.Encrypt", "-X" };
    Main.main(myargs);
    String val = "2B132530E722CE51359A75BE719268F0";
  }

}
