// Stand-in for the ad SDK's request (the SDK itself is not served here): an empty request and the
// error code that AdView reports when no ad comes.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}
