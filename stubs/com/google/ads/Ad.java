// Stand-in for the ad SDK's Ad type (the SDK itself is not served here): HotDPPuzzle only passes
// it through its AdListener callbacks.
package com.google.ads;

public interface Ad {
}
