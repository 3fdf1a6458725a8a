// Stand-in for Google's ad SDK, which is an ad service and is not served here: an empty request.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			// Always empty; the SDK's request carries what its builder set.
			return new AdRequest();
		}
	}
}
