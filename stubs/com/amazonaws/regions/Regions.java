// Stand-in for the AWS SDK's Regions (S3 is a server that can't be had here).
package com.amazonaws.regions;

public enum Regions {
  US_EAST_1
}
