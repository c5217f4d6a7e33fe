/*
 * Builds invocation lists with known start and end times and checks the throughput, in calls per
 * minute over the run's span, and the response times that Analysis reports, both with cold starts
 * kept and with them filtered out.
 */
package co.elastic.lambda.performance.tester;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AnalysisTest {

    @Test
    public void summarisesARun() {
        // Calls start 600 ms apart and take 1 to 100 ms, so the run spans 0 to 59500 ms.
        List<Invocation> invocations = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            // Call i takes i + 1 ms, so the last call starts at 59400 and ends at 59500.
            invocations.add(new Invocation(i * 600, i * 600 + i + 1, false));
        }
        RunStatistics stats = Analysis.getStatistics("arn:aws:lambda:us-east-1:123456789012:function:hello", invocations);
        assertEquals(100 / (59500 / 60000.0), stats.getAvgThroughput(), 1e-9);
        assertEquals(50, stats.getAvgResponseTime());
        assertEquals(1, stats.getMinResponseTime());
        assertEquals(100, stats.getMaxResponseTime());
        // With times 1 to 100 ms, the 95th and 99th percentiles fall on 95 and 99.
        assertEquals(95, stats.getP95ResponseTime());
        assertEquals(99, stats.getP99ResponseTime());
    }

    @Test
    public void leavesColdStartsOutOnlyWhenFiltered() {
        List<Invocation> invocations = Arrays.asList(
                new Invocation(0, 1000, true), new Invocation(1000, 1010, false), new Invocation(1010, 1030, false));

        Analysis all = new Analysis(invocations, false);
        assertEquals(3 / (1030 / 60000.0), all.getThroughput(), 1e-9);
        assertEquals(1000, all.getMaxResponseTime());

        // The cold call's 1000 ms come off the 1030 ms run, leaving two calls in 30 ms.
        Analysis warm = new Analysis(invocations, true);
        // Two calls in 30 ms give 2 / (30 / 60000.0) = 4000 per minute.
        assertEquals(4000, warm.getThroughput(), 1e-9);
        // The warm calls take 10 and 20 ms, averaging 15.
        assertEquals(15, warm.getAvgResponseTime());
        assertEquals(10, warm.getMinResponseTime());
        assertEquals(20, warm.getMaxResponseTime());
    }
}
