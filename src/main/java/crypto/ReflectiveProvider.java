/*
 * Loads a provider class by name and creates one instance of it. Each factory request is answered
 * by calling a public method that takes one String on that instance, through reflection. Each
 * create method names the method to call and casts the result to the type it returns. Failures
 * while finding or invoking the method become ConnectionException with the requested name in the
 * message.
 */
package crypto;

import java.lang.reflect.Method;

final class ReflectiveProvider extends CryptoProviderFactory {

	private String className = "";
	private Object obj = null;

	/**
	 * Instantiates the named provider class; the factory methods are
	 * invoked on that instance by reflection.
	 */
	public ReflectiveProvider(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		Class clazz = Class.forName(className);

		// The class needs an accessible no-argument constructor.
		obj = clazz.newInstance();
		this.className = className;
	}

	private static Object invokeFactory(Object o, String methodName, String param, String what) throws ConnectionException {
		Object ret;
		try {
			// Any failure is reported again, now naming the parameter and what was being created.
			ret = invokeMethod(o, methodName, new Object[]{ param });
		} catch (Exception ex) {
			throw new ConnectionException("Could not create instance of " + what + " \"" + param + "\": " + CryptoException.messageOf(ex));
		}
		return ret;
	}

	private static Object invokeMethod(Object inst, String name, Object[] params) throws ConnectionException {
		Object ret;
		try {
			Class[] paramTypes = new Class[0];

			if (params != null) {
				paramTypes = new Class[params.length];
				for (int q = 0; q < params.length; q++) {
					// Parameter types come from each argument's runtime class, so a String
					// argument only matches a method declared with a String parameter.
					paramTypes[q] = params[q].getClass();
				}
			}

			Class resident = inst.getClass();
			Method m = resident.getMethod(name, paramTypes);

			ret = m.invoke(inst, params);
		} catch (Exception ex) {
			// Every exception, including one thrown inside the invoked method, gets this same
			// message.
			throw new ConnectionException("Could not call method \"" + name + "\": method does not exist.");
		}

		return ret;
	}

	@Override
	public final HashBase createHashProvider(String given) throws ConnectionException {
		// The cast sits outside any try, so a result of the wrong type surfaces as
		// ClassCastException rather than ConnectionException; the same holds for the other create
		// methods.
		return (HashBase)invokeFactory(obj, "getHashAlgorithm", given, "hash algorithm");
	}

	@Override
	public final EncodedValue createSignerProvider(String given) throws ConnectionException {
		return (EncodedValue)invokeFactory(obj, "getKeyedHashAlgorithm", given, "keyed hash algorithm");
	}

	@Override
	public final ByteSink createKeyProvider(String given) throws ConnectionException {
		return (ByteSink)invokeFactory(obj, "getRandomNumberGenerator", given, "random number generator");
	}

	@Override
	public final String providerName() {
		return className;
	}

	@Override
	public final CipherSpec2 createCertProvider(String given) throws ConnectionException {
		return (CipherSpec2)invokeFactory(obj, "getSymmetricAlgorithm", given, "symmetric algorithm");
	}

}
