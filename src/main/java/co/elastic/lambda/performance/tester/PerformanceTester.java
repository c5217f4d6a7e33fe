/*
 * Command-line entry point for the Lambda load test. main parses the options and takes
 * credentials, region and run count from flags or environment variables. It hands the ARNs to
 * FunctionInvoker.execute and prints one ASCII table row of statistics per function. Input
 * problems are raised as ParseException and reported in red without a stack trace, while
 * exceptions from the AWS calls are not caught here.
 */
package co.elastic.lambda.performance.tester;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.profile.ProfileCredentialsProvider;

import de.vandermeer.asciitable.AT_Context;
import de.vandermeer.asciitable.AsciiTable;
import de.vandermeer.skb.interfaces.transformers.textformat.TextAlignment;

import java.util.Collections;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class PerformanceTester {

    /**
     * ANSI escape sequences for coloured terminal output; BLUE and ANSI_RESET wrap option names in
     * the error messages.
     */
    public final static String ANSI_RED = "\u001B[31m";
    public final static String ANSI_RESET = "\u001B[0m";
    public final static String BLUE = "\u001B[0;34m";

    public static Options options = null;

    public static void main( String[] args ) {
        CommandLineParser clParser = new DefaultParser();
        Options options = createCLI();
        try {

            CommandLine cli = clParser.parse( options, args);
            // Running with no arguments at all shows the help text instead of failing on the
            // missing ARN.
            if (args.length == 0 || cli.hasOption("help")) {
                HelpFormatter formatter = new HelpFormatter();
                formatter.printHelp("lpt", options);
            } else {
                // MissingOptionException is a ParseException, so it reaches the catch below and
                // prints as an error.
                if (!cli.hasOption("arn")) throw new MissingOptionException(Collections.singletonList("a"));
                AWSCredentialsProvider credentialsProvider = getAWSCredentialsProvider(cli);
                String region = getAWSRegion(cli);
                String[] arns = cli.getOptionValues("arn");
                // The default is 10 invocations. A non-numeric value or one below 1 is reported as a
                // ParseException, as Analysis needs at least one invocation.
                int numRuns;
                try {
                    numRuns = cli.hasOption("num-runs") ? Integer.parseInt(cli.getOptionValue("num-runs")) : 10;
                } catch (NumberFormatException e) {
                    numRuns = 0;
                }
                if (numRuns < 1)
                    throw new ParseException("The number of runs must be a whole number of at least 1, not " + cli.getOptionValue("num-runs"));
                System.out.println("\n\n# Executing tests with "+ numRuns+" invocations per lambda function.\n");
                // Blocks until every function has been warmed up and invoked in turn.
                List<RunStatistics> runStatisticsList = FunctionInvoker.execute(arns, credentialsProvider, region, numRuns);
                System.out.println("\n\n################### RESULTS #####################\n");
                AT_Context atContext = new AT_Context();
                atContext.setWidth(200);
                AsciiTable resultTable = new AsciiTable(atContext);
                resultTable.addRule();
                // The column order here must match the value order in addRow below. RT values are
                // whole milliseconds, and throughput is invocations per minute.
                resultTable.addRow("Function name","Throughput", "Avg. RT", "Min. RT", "p95", "p99", "Max. RT");
                resultTable.addRule();
                int i = 1;
                for (RunStatistics stats : runStatisticsList ) {
                    resultTable.addRow(
                            stats.getFunctionName(),
                            String.format("%.1f", stats.getAvgThroughput()),
                            stats.getAvgResponseTime(),
                            stats.getMinResponseTime(),
                            stats.getP95ResponseTime(),
                            stats.getP99ResponseTime(),
                            stats.getMaxResponseTime());
                    // A rule is drawn between rows but not after the last one, because the closing
                    // rule is added after the loop.
                    if (i<runStatisticsList.size()) resultTable.addRule();
                    i++;
                }
                resultTable.addRule();
                resultTable.setTextAlignment(TextAlignment.CENTER);
                System.out.println(resultTable.render());
            }
        } catch (ParseException e) {
            System.out.println("Failed starting Performance Tester!");
            System.out.println(ANSI_RED+"ERROR: "+ ANSI_RESET + e.getMessage());
        }
    }

    /**
     * Precedence is the --profile option, then AWS_PROFILE, then the AWS_ACCESS_KEY_ID and
     * AWS_SECRET_ACCESS_KEY pair. A profile name wins even when the key variables are also set,
     * and with none of these set the method throws ParseException.
     */
    private static AWSCredentialsProvider getAWSCredentialsProvider(final CommandLine cli) throws ParseException {
        String awsProfileName =  cli.hasOption("profile") ? cli.getOptionValue("profile") : System.getenv("AWS_PROFILE");
        if (null ==awsProfileName) {
            String awsSecretKey = System.getenv("AWS_SECRET_ACCESS_KEY");
            String awsKeyId = System.getenv("AWS_ACCESS_KEY_ID");
            if (null != awsSecretKey && null != awsKeyId) {
                // Both key variables must be present; one alone counts as unspecified.
                return new SimpleAWSCredentialsProvider(awsKeyId, awsSecretKey);
            } else {
                throw new ParseException( "AWS credentials are unspecified! Use one of these options to resolve:\n" +
                        "* Set the "+BLUE+"--profile | -p"+ANSI_RESET+" option\n" +
                        "* Set the "+BLUE+"AWS_PROFILE"+ANSI_RESET+" environment variable\n" +
                        "* Set the "+BLUE+"AWS_ACCESS_KEY_ID"+ANSI_RESET+" and "+BLUE+"AWS_SECRET_ACCESS_KEY"+ANSI_RESET+" environment variables");
            }
        } else {
            return new ProfileCredentialsProvider(awsProfileName);
        }
    }

    private static String getAWSRegion(final CommandLine cli) throws ParseException {
        // The --region option takes precedence over AWS_DEFAULT_REGION. The value is not checked
        // here, only later by Regions.fromName.
        String region =  cli.hasOption("region") ?
                cli.getOptionValue("region") : System.getenv("AWS_DEFAULT_REGION");
        if (null == region)
            throw new ParseException( "AWS region unspecified! Use one of these options to resolve:\n" +
                    "* Set the "+BLUE+"--region | -r"+ANSI_RESET+" option\n" +
                    "* Set the "+BLUE+"AWS_DEFAULT_REGION"+ANSI_RESET+" environment variable\n" );
        else
            return region;
    }

    /**
     * Builds the option set. arn goes into an option group with help instead of being added
     * directly, while the other options are added on their own.
     */
    private static Options createCLI() {
        Options options = new Options();

        // hasArgs lets -a take several values, which main reads with getOptionValues.
        Option arnOption = Option
                .builder("a")
                .longOpt("arn")
                .desc("The ARN of the lambda function to be tested. Multiple ARNs can be specified!")
                .hasArgs()
                .type(String.class)
                .required(true)
                .build();

        Option profileOption = Option
                .builder("p")
                .longOpt("profile")
                .desc("The AWS CLI profile to use.")
                .hasArg()
                .type(String.class)
                .build();

        Option regionOption = Option
                .builder("r")
                .longOpt("region")
                .desc("The AWS region to use for the client. Use the same region as the lambda function is deployed in.")
                .hasArg()
                .type(String.class)
                .build();

        // num-runs is kept as a string and converted to an int in main.
        Option runsOption = Option
                .builder("n")
                .longOpt("num-runs")
                .desc("The number of invocations against each lambda function.")
                .hasArg()
                .type(String.class)
                .build();

        options.addOption(profileOption);
        options.addOption(regionOption);
        options.addOption(runsOption);

        // help takes no argument; its presence alone triggers the usage text.
        Option help = Option.builder("h").longOpt("help").build();

        // help and arn are mutually exclusive in this group. Giving both makes parse fail with a
        // ParseException. The group clears arn's required flag, so main checks for arn itself.
        OptionGroup oGroup = new OptionGroup();
        oGroup.addOption(help);
        oGroup.addOption(arnOption);

        options.addOptionGroup(oGroup);

        return options;

    }

}
