/*
 * Computes response-time and throughput figures for a list of timed invocations. The constructor
 * takes the run window from the first invocation's start to the last one's end and can drop cold
 * starts. It copies the remaining response times into an array, which the mean, min, max and
 * percentile methods pass to Commons Math StatUtils. getStatistics builds an unfiltered instance
 * and packs its results into a RunStatistics.
 */
package co.elastic.lambda.performance.tester;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.stat.StatUtils;

public class Analysis {
    private final List<Invocation> invocations;
    private final double[] respTimes;
    private final long first;
    private final long last;
    /**
     * Sum of the response times of dropped cold starts, which getThroughput takes out of the run
     * window.
     */
    private long timeToSubstract = 0;


    public static RunStatistics getStatistics(final String functionArn, final List<Invocation> invocations) {
        Analysis analysis = new Analysis(invocations, false);
        return new RunStatistics(functionArn, analysis.getAvgResponseTime(),analysis.getThroughput(), analysis.getMaxResponseTime(),
                analysis.getMinResponseTime(), analysis.getPercentileResponseTime(95), analysis.getPercentileResponseTime(99));
    }

    /**
     * Constructor
     */
    public Analysis(final List<Invocation> invs, final boolean filterColdstarts) {
        // The list must not be empty, since get(0) then throws. It is taken to be in time order,
        // because its first and last entries bound the run window.
        first = invs.get(0).getStartTime();
        last = invs.get(invs.size()-1).getEndTime();
        if (filterColdstarts) {
            invocations = new ArrayList<>();
            for (Invocation inv:invs) {
                if (!inv.isColdStart()) invocations.add(inv);
                else timeToSubstract += inv.getResponseTime();
            }
        } else  {
            invocations = invs;
        }
        respTimes = new double[invocations.size()];
        for (int i=0; i<invocations.size(); i++) {
            respTimes[i] = invocations.get(i).getResponseTime();
        }
    }

    // get Avg Response Time per number of tests
    public long getAvgResponseTime() {
        // Casting truncates, so a mean of 123.7 ms comes back as 123.
        return (long) StatUtils.mean(respTimes);
    }

    // get max response time
    public long getMaxResponseTime() {
        return (long)  StatUtils.max(respTimes);
    }

    // get min response time
    public long getMinResponseTime() {
        return (long)  StatUtils.min(respTimes);
    }

    // get Percentile Response time
    public long getPercentileResponseTime(double p) {
        // p is a percentage such as 95 or 99, and StatUtils rejects values outside (0, 100].
        return (long) StatUtils.percentile(respTimes, p);
    }

    // get Throughput
    public double getThroughput() {
        // The result is invocations per minute: 10 invocations spanning 5000 ms give 5000/60000 =
        // 0.083 minutes, or about 120 per minute.
        double durationMinutes = (double) (last-first-timeToSubstract)/(1000*60);
        return invocations.size() / durationMinutes;
    }

    // get the number of coldstarts during execution
    public long getNumColdstarts() {
        return invocations.stream().filter(Invocation::isColdStart).count();
    }

}
