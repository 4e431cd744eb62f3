package com.jalverel.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Main in a JVM of its own, as a user starts it, against a user's class packed into a jar
 * under lib/.
 */
public class MainJobsTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  private static File work;

  private static final String USER_CLASS = "package demo;\n"
      + "import com.jalverel.*;\n"
      + "import com.jalverel.batch.*;\n"
      + "import com.jalverel.batch.exceptions.*;\n"
      + "@RegisterFunction(functionName = \"greet\")\n"
      + "public class Greet extends BaseCommandLineParser {\n"
      + "  public Greet(String[] data) throws InvalidPatternException { super(data); }\n"
      + "  @RegisterPattern static GetOptLongStringPattern name = new GetOptLongStringPattern(\"--name\", \"Who to greet\", true, false, \"GREET_NAME\");\n"
      + "  @RegisterPattern static GetOptLongStringPattern code = new GetOptLongStringPattern(\"--code\", \"Exit code\");\n"
      + "  protected void doExecute() {\n"
      + "    for (GetOptLongStringPattern p : getFoundPatterns(name)) System.out.println(\"HELLO \" + p.getCommandlineValue());\n"
      + "    if (getFoundPattern(code) != null) throw new ExecuteException(Integer.parseInt(code.getCommandlineValue()), \"failing\", null);\n"
      + "  }\n"
      + "  protected void doShutdown() { System.out.println(\"SHUTDOWN\"); }\n"
      + "}\n";

  @BeforeClass
  public static void packUserJar() throws Exception {
    work = tmp.getRoot();
    File src = new File(work, "src/demo/Greet.java");
    src.getParentFile().mkdirs();
    Files.write(src.toPath(), USER_CLASS.getBytes(StandardCharsets.UTF_8));
    File classes = tmp.newFolder("classes");
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
        "-cp", System.getProperty("java.class.path"), "-d", classes.getPath(), src.getPath()));
    File jar = new File(work, "lib/user/greet.jar");
    jar.getParentFile().mkdirs();
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
      for (File klass : new File(classes, "demo").listFiles()) {
        out.putNextEntry(new ZipEntry("demo/" + klass.getName()));
        out.write(Files.readAllBytes(klass.toPath()));
        out.closeEntry();
      }
    }
  }

  private static class Run {
    int exit;
    String out;
  }

  private static Run exec(File dir, Map<String, String> env, String input, List<String> command) throws Exception {
    ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
    builder.environment().putAll(env);
    Process process = builder.start();
    if (input != null) {
      process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
    }
    process.getOutputStream().close();
    Run run = new Run();
    run.out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(process.waitFor(60, TimeUnit.SECONDS));
    run.exit = process.exitValue();
    return run;
  }

  private static List<String> java(String mainClass, String... args) {
    List<String> command = new ArrayList<String>(Arrays.asList(
        System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), mainClass));
    command.addAll(Arrays.asList(args));
    return command;
  }

  private static Run main(Map<String, String> env, String... args) throws Exception {
    return exec(work, env, null, java(Main.class.getName(), args));
  }

  private static Run main(String... args) throws Exception {
    return main(Collections.<String, String>emptyMap(), args);
  }

  /**
   * Starts the class at a terminal (script gives it one) and types the two lines.
   */
  private static Run atTerminal(String input, String mainClass, String... args) throws Exception {
    StringBuilder line = new StringBuilder();
    for (String word : java(mainClass, args)) {
      line.append(" '").append(word).append("'");
    }
    return exec(work, Collections.<String, String>emptyMap(), input, Arrays.asList("script", "-qec", line.toString(), "/dev/null"));
  }

  @Test
  public void classFromLibJarParsesOptionsRunsAndShutsDown() throws Exception {
    Run run = main("--class=demo.Greet", "--name=bob", "--name=ann");
    assertEquals(run.out, 0, run.exit);
    assertTrue(run.out, run.out.contains("HELLO bob\nHELLO ann\n"));
    assertTrue(run.out.contains("SHUTDOWN"));
    assertFalse(run.out.contains(" DEBUG "));
  }

  @Test
  public void exitCodeOfExecuteExceptionEndsTheProcess() throws Exception {
    Run run = main("--class=demo.Greet", "--name=bob", "--code=3");
    assertEquals(run.out, 3, run.exit);
    assertTrue(run.out.contains("SHUTDOWN"));
  }

  @Test
  public void missingRequiredOptionFails() throws Exception {
    Run run = main("--class=demo.Greet");
    assertEquals(1, run.exit);
    assertTrue(run.out, run.out.contains("Required Key: [--name] Not Found"));
    assertFalse(run.out.contains("HELLO"));
  }

  @Test
  public void functionMatchesIgnoringCaseInLibdir() throws Exception {
    File elsewhere = tmp.newFolder("elsewhere");
    Run run = exec(elsewhere, Collections.<String, String>emptyMap(), null,
        java(Main.class.getName(), "--libdir=../lib", "--function=GREET", "--name=fun"));
    assertEquals(run.out, 0, run.exit);
    assertTrue(run.out.contains("HELLO fun"));
  }

  @Test
  public void unknownFunctionOrNoTargetFails() throws Exception {
    Run unknown = main("--function=nope", "--name=x");
    assertEquals(1, unknown.exit);
    assertTrue(unknown.out, unknown.out.contains("Class was not found using function [nope]"));
    Run none = main("--name=x");
    assertEquals(1, none.exit);
    assertTrue(none.out.contains("Must define either --class or --function"));
  }

  @Test
  public void helpLogsUsageOfMainAndTargetAndExitsOne() throws Exception {
    Run run = main("--function=greet", "--help");
    assertEquals(1, run.exit);
    assertTrue(run.out, run.out.contains("Usage for class: com.jalverel.batch.Main"));
    assertTrue(run.out.contains("Required: [false] --libdir=[Location of the tool kits library files"));
    assertTrue(run.out.contains("Usage for class: demo.Greet"));
    assertTrue(run.out.contains("Required: [true] --name=[Who to greet]"));
    assertFalse(run.out.contains("HELLO"));
  }

  @Test
  public void propertyFileLinesJoinTheCommandLine() throws Exception {
    File properties = tmp.newFile("run.properties");
    Files.write(properties.toPath(), "--name=fromfile\n".getBytes(StandardCharsets.UTF_8));
    Run run = main("--function=greet", "--property=" + properties.getPath());
    assertEquals(run.out, 0, run.exit);
    assertTrue(run.out.contains("HELLO fromfile"));
  }

  @Test
  public void environmentNameFillsOnlyAMissingOption() throws Exception {
    Map<String, String> env = Collections.singletonMap("GREET_NAME", "fromenv");
    Run run = main(env, "--function=greet");
    assertEquals(run.out, 0, run.exit);
    assertTrue(run.out.contains("HELLO fromenv"));
    Run given = main(env, "--function=greet", "--name=cli");
    assertTrue(given.out.contains("HELLO cli"));
    assertFalse(given.out.contains("HELLO fromenv"));
  }

  @Test
  public void debugLogsAtDebugLevelAndLogWritesAFile() throws Exception {
    File log = new File(work, "run.log");
    Run run = main("--function=greet", "--name=x", "--debug", "--log=" + log.getPath());
    assertEquals(run.out, 0, run.exit);
    assertTrue(run.out.contains(" DEBUG "));
    String written = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    assertTrue(written, written.contains("Found --name on the command line, Setting to value: x"));
  }

  @Test
  public void encryptAtTerminalPrintsAValueThatIsDecryptedWhenPassedBack() throws Exception {
    Run run = atTerminal("s3cret\ns3cret\n", Main.class.getName(), "--class=com.jalverel.Encrypt", "-X");
    assertEquals(run.out, 0, run.exit);
    Matcher value = Pattern.compile("-------> (\\{[0-9A-F]+\\}) <--------").matcher(run.out);
    assertTrue(run.out, value.find());
    Run greet = main("--function=greet", "--name=" + value.group(1));
    assertEquals(greet.out, 0, greet.exit);
    assertTrue(greet.out.contains("HELLO s3cret"));
    assertFalse(main("--function=greet", "--name={XYZ}").out.contains("HELLO"));
  }

  @Test
  public void encryptRefusesValuesThatDiffer() throws Exception {
    Run run = atTerminal("one\ntwo\n", "com.jalverel.Encrypt");
    assertTrue(run.out, run.out.contains("The values do not match."));
    assertFalse(run.out.contains("------->"));
  }

  @Test
  public void generateDemoCodeMainRunsItsOwnFlow() throws Exception {
    Run run = atTerminal("demo\ndemo\n", "com.jalverel.GenerateDemoCode");
    assertEquals(run.out, 0, run.exit);
    assertTrue(run.out, run.out.contains("Initialize BaseCommandLineParser for class:[com.jalverel.GenerateDemoCode]"));
    assertTrue(run.out.contains("-------> {"));
  }

  @Test
  public void maskedOptionKeepsItsValueOutOfToString() {
    GetOptLongStringPattern password = new GetOptLongStringPattern("--password", "Password", false, true);
    password.setCommandlineValue("s3cret");
    assertTrue(password.toString(), password.toString().contains("commandlineValue=******,"));
  }
}
