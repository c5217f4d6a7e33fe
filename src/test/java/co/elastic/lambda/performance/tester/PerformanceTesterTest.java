package co.elastic.lambda.performance.tester;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Runs PerformanceTester.main as the command line does and reads what it prints. The build
 * points the SDK at stubs/LambdaStub.java and names a credentials file with the profile lpt.
 */
public class PerformanceTesterTest {

    static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            PerformanceTester.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void printsHelpWithNoArgumentsAndWithH() {
        for (String[] args : new String[][] {{}, {"-h"}}) {
            String printed = run(args);
            assertTrue(printed, printed.startsWith("usage: lpt"));
            assertTrue(printed, printed.contains("-a,--arn <arg>"));
        }
    }

    @Test
    public void printsOneRowPerFunctionTestedAgainstTheStandIn() throws Exception {
        // The stand-in sits in the default package, so it is reached by name.
        Class.forName("LambdaStub").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        String printed = run("-a", "arn:aws:lambda:us-east-1:123456789012:function:hello",
                "arn:aws:lambda:us-east-1:123456789012:function:world", "-n", "3", "-r", "us-east-1", "-p", "lpt");
        String table = printed.substring(printed.indexOf("RESULTS"));
        for (String name : new String[] {"hello", "world"}) {
            assertTrue(printed, table.matches("(?s).*│ +" + name + " +│ +\\d+\\.\\d +│( +\\d+ +│){5}\n.*"));
        }
    }
}
