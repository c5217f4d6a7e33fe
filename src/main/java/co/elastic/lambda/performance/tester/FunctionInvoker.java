/*
 * Runs a timed load test against one or more Lambda functions. For each ARN, execute builds an
 * invoker with its own client and a request carrying the classpath payload. It sends ten untimed
 * warm-up calls, then times the requested number of sequential calls. It passes those records to
 * Analysis and collects one RunStatistics per ARN, in input order.
 */
package co.elastic.lambda.performance.tester;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.lambda.AWSLambda;
import com.amazonaws.services.lambda.AWSLambdaClientBuilder;
import com.amazonaws.services.lambda.model.InvokeRequest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import me.tongfei.progressbar.ProgressBar;
import me.tongfei.progressbar.ProgressBarStyle;

public class FunctionInvoker {

    private final InvokeRequest invokeRequest;
    private final AWSLambda awsLambda;
    private final String functionName;

    /**
     * region must be a name that Regions.fromName accepts, such as us-east-1, or that call throws
     * IllegalArgumentException.
     */
    public static List<RunStatistics> execute(final String[] arns, final AWSCredentialsProvider awsCredentialsProvider, final String region,
                                     final int numInvocations) {
        List<RunStatistics> results = new ArrayList<>();
        for (int i=0; i<arns.length; i++) {
            String functionArn = arns[i];
            FunctionInvoker invoker = new FunctionInvoker(awsCredentialsProvider, functionArn, Regions.fromName(region));
            invoker.warmUp();
            List<Invocation> invocations = invoker.invoke(numInvocations);
            RunStatistics statistics = Analysis.getStatistics(functionArn, invocations);
            results.add(statistics);
        }
        return results;
    }

    // Constructor
    public FunctionInvoker(final AWSCredentialsProvider awsCredentialsProvider, final String functionARN, final Regions region) {
        // The same request object, and so the same payload, is reused for every call this invoker
        // makes.
        String payload = getPayload();
        this.invokeRequest = new InvokeRequest().withFunctionName(functionARN).withPayload(payload);
        this.awsLambda = AWSLambdaClientBuilder.standard().withCredentials(awsCredentialsProvider).withRegion(region).build();
        // Index 6 of an ARN split on colons is the function name, so
        // arn:aws:lambda:us-east-1:123456789012:function:my-fn gives my-fn. An ARN with fewer than
        // seven parts throws ArrayIndexOutOfBoundsException.
        this.functionName = functionARN.split(":")[6];
    }

    private String getPayload() {
        try {
            // The relative name resolves against this class's package on the classpath. A missing
            // resource yields null, which makes the reader constructor fail and ends in the
            // RuntimeException below.
            InputStream in = FunctionInvoker.class.getResourceAsStream("payload.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line = null;
            StringBuilder payload = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                // Line breaks are normalised to \n, and one is also added after the last line.
                payload.append(line).append("\n");
            }
            reader.close();
            return payload.toString();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Failed reading payload file!");
        }
    }

    public void warmUp() {
        int number = 10;
        System.out.println(" ");
        System.out.print("Warming up " + functionName +" ");
        for (int i=0; i<number; i++) {
            System.out.print(". ");
            // Responses are discarded, and these calls are neither timed nor counted.
            awsLambda.invoke(invokeRequest);
        }
    }

    public List<Invocation> invoke(int number) {
        List<Invocation> invocations = new ArrayList<>(number);
        System.out.println(PerformanceTester.ANSI_RESET);
        ProgressBar pb = new ProgressBar(functionName, number, ProgressBarStyle.ASCII);
        pb.start();
        for (int i=0; i<number; i++) {
            // Timing wraps the synchronous invoke, so each response time is the full client round
            // trip in wall-clock milliseconds.
            long start = System.currentTimeMillis();
            awsLambda.invoke(invokeRequest);
            long end = System.currentTimeMillis();
            pb.step();
            // Every record is marked as not a cold start.
            invocations.add(new Invocation(start, end, false));
        }
        pb.stop();
        return invocations;
    }

}
