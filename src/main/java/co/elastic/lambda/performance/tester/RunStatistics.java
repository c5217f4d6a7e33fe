/*
 * Immutable record of one function's test results, keyed by its ARN. It holds average, min, max,
 * p95 and p99 response times in whole milliseconds, plus throughput in invocations per minute.
 */
package co.elastic.lambda.performance.tester;

public class RunStatistics {

    private final String functionArn;
    private final String functionName;
    private final long avgResponseTime;
    private final double avgThroughput;
    private final long maxResponseTime;
    private final long minResponseTime;
    private final long p95ResponseTime;
    private final long p99ResponseTime;

    /**
     * The argument order puts max before min, unlike the table columns.
     */
    public RunStatistics(String functionArn, long averageResponseTime, double avgThroughput, long maxResponseTime, long minResponseTime, long p95ResponseTime, long p99ResponseTime) {
        this.functionArn = functionArn;
        // The short name is the seventh colon-separated field of the ARN, as in FunctionInvoker.
        // An ARN with fewer parts throws ArrayIndexOutOfBoundsException here.
        this.functionName = functionArn.split(":")[6];
        this.avgResponseTime = averageResponseTime;
        this.avgThroughput = avgThroughput;
        this.maxResponseTime = maxResponseTime;
        this.minResponseTime = minResponseTime;
        this.p95ResponseTime = p95ResponseTime;
        this.p99ResponseTime = p99ResponseTime;
    }

    public String getFunctionName() {
        return functionName;
    }

    public String getFunctionArn() {
        return functionArn;
    }

    public long getAvgResponseTime() {
        return avgResponseTime;
    }

    public double getAvgThroughput() {
        return avgThroughput;
    }

    public long getMaxResponseTime() {
        return maxResponseTime;
    }

    public long getMinResponseTime() {
        return minResponseTime;
    }

    public long getP95ResponseTime() {
        return p95ResponseTime;
    }

    public long getP99ResponseTime() {
        return p99ResponseTime;
    }
}
