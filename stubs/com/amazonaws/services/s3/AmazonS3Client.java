// Stand-in for the AWS SDK's S3 client (S3 is a server that can't be had here): it names the
// address that serves the buckets, a setting that points at this machine's backend stand-in.
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

public class AmazonS3Client {
  public static String ENDPOINT = System.getProperty("belladelegator.s3", "http://127.0.0.1:8090/s3/");

  public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {}

  public String getEndpoint() {
    return ENDPOINT;
  }
}
