/*
 * Same console flow as Encrypt, triggered by the required -demo option: it reads a value twice
 * without echo and exits with status 0 if the entries differ. Otherwise it prints the Commons VFS
 * Cryptor encryption wrapped in braces. Both -demo and the optional -noexpire are static patterns
 * that doRegisterPatterns picks up through their @RegisterPattern annotation.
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

public class GenerateDemoCode extends BaseCommandLineParser {

  public GenerateDemoCode(String[] parserdata) throws InvalidPatternException {
    super(parserdata);
  }

  @RegisterPattern
  static GetOptLongStringPattern demo = new GetOptLongStringPattern("-demo", "Generate Demo Code.", true);
  
  @RegisterPattern
  static GetOptLongStringPattern noexpire = new GetOptLongStringPattern("-noexpire", "Generate a perm key.", false);

  @Override
  @SuppressWarnings("all")
  protected void doExecute() throws ExecuteException {
    if (getFoundPattern(demo) != null) {
      Console con = System.console();
      char[] cval = con.readPassword("Type in the value to encrypt: ");      
      char[] cval2 = con.readPassword("Type in the value to encrypt Again: ");
      String password = new String(cval);
      String password2 = new String(cval2);   
      if(!password.equals(password2))
      {
        System.out.println("The values do not match.");
        System.exit(0);
      }
   
      Arrays.fill(cval, ' '); //Blank array
      Arrays.fill(cval2, ' '); //Blank array
      
      Cryptor cryptor = CryptorFactory.getCryptor();
      try {
        String encryptedPassword = cryptor.encrypt(password);
        // The braced layout matches what processPattern strips and decrypts when the value is
        // passed back as an option.
        String layout = "-------> {" + encryptedPassword +"} <--------";
        System.out.println("The encrypted value is between -> and <- excluding spaces including the { and } characters.");
        System.out.println(layout);
      } catch (Exception e) {
        throw new ExecuteException("Unable to encrypt the password");
      }
      // Ends the JVM after a successful print, so the method returns normally only when -demo was
      // not found.
      System.exit(0);
    }

  }

  @Override
  protected void doShutdown() {

  }

  public static void main(String[] args) {
    // Runs this class through Main with the -demo switch, as if typed on the command line.
    String[] myargs = { "--class=com.jalverel.GenerateDemoCode", "-demo" };
    Main.main(myargs);
    String val = "2B132530E722CE51359A75BE719268F0";
  }

}
