package com.renvevan.vnfs.reconstruction.voip.rtp;

public class RTPMAPList {

	public static void init() {
		throw new UnsupportedOperationException("issue 4");
	}

}
