/*
 * Holds one call's wall-clock start and end in milliseconds plus a cold-start flag. The response
 * time is derived as their difference, not stored.
 */
package co.elastic.lambda.performance.tester;

public class Invocation {
    long startTime;
    long endTime;
    boolean coldStart;

    public Invocation(long startTime, long endTime, boolean coldStart) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.coldStart = coldStart;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isColdStart() {
        return coldStart;
    }

    public long getResponseTime() {
        return endTime-startTime;
    }
}
