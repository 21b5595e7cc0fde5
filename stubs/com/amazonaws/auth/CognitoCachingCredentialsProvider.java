// Stand-in for AWS Cognito's credentials provider (Cognito is a server that can't be had here):
// the S3 stand-in asks for no credentials.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {
  public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {}
}
