/*
 * verifyLicense throws a CryptoException whatever key is given. Its message starts with "No
 * license for" followed by the component's fully qualified class name.
 */
package crypto;

/**
 * The component's licence check, made before each licensed operation. This build carries no
 * licence key and none may be made, so the check refuses.
 */
public class LicenseChecker {

	public LicenseChecker() {
	}

	/**
	 * Returns when the component class is licensed under key; throws otherwise.
	 */
	public static void verifyLicense(Class<?> component, String key) {
		throw new CryptoException("No license for " + component.getName() + ": this build has no license key.");
	}
}
