/*
 * Supplies a fixed access key ID and secret key to the AWS SDK, for when credentials come from
 * environment variables instead of a profile.
 */
package co.elastic.lambda.performance.tester;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;

public class SimpleAWSCredentialsProvider implements AWSCredentialsProvider {

    private final SimpleAWSCredentials credentials;

    public SimpleAWSCredentialsProvider(final String awsAccessKeyId, final String awsSecretKey) {
        credentials = new SimpleAWSCredentials(awsAccessKeyId, awsSecretKey);
    }

    @Override
    public AWSCredentials getCredentials() {
        return credentials;
    }

    /**
     * The credentials never change after construction, so there is nothing to reload.
     */
    @Override
    public void refresh() {

    }

    /**
     * Plain holder for the key pair; the provider returns the same instance on every call.
     */
    public static class SimpleAWSCredentials implements AWSCredentials {

        private final String id;
        private final String key;

        public SimpleAWSCredentials(String id, String key) {
            this.id = id;
            this.key = key;
        }

        @Override
        public String getAWSAccessKeyId() {
            return this.id;
        }

        @Override
        public String getAWSSecretKey() {
            return this.key;
        }
    }
}
