package com.renvevan.vnfs.reconstruction.lic;

public class LicenseWindows {

	public boolean validateLic() {
		throw new UnsupportedOperationException("issue 2");
	}

}
