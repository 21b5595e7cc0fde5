// Stand-in for the AWS S3 TransferState (S3 is a server that can't be had here).
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
  IN_PROGRESS,
  COMPLETED,
  FAILED
}
