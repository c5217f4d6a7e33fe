package co.elastic.lambda.performance.tester;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The mistakes that main checks for before any function is called. The build runs the tests with
 * no AWS_PROFILE, key pair or AWS_DEFAULT_REGION in the environment.
 */
public class StartErrorsTest {

    private static final String ARN = "arn:aws:lambda:us-east-1:123456789012:function:hello";

    private static void assertFails(String error, String... args) {
        String printed = PerformanceTesterTest.run(args);
        assertTrue(printed, printed.startsWith("Failed starting Performance Tester!\n"));
        assertTrue(printed, printed.contains("ERROR: " + PerformanceTester.ANSI_RESET + error));
    }

    @Test
    public void failsWithoutCredentials() {
        assertFails("AWS credentials are unspecified!", "-a", ARN, "-r", "us-east-1");
    }

    @Test
    public void failsWithoutRegion() {
        assertFails("AWS region unspecified!", "-a", ARN, "-p", "lpt");
    }

    @Test
    public void failsWithHelpAndArnTogether() {
        assertFails("The option 'a' was specified but an option from this group has already been selected: 'h'",
                "-h", "-a", ARN);
    }

    @Test
    public void failsWithoutArn() {
        assertFails("Missing required option: a", "-p", "lpt", "-r", "us-east-1");
    }
}
