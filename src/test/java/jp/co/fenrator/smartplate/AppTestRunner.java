package jp.co.fenrator.smartplate;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves org.apache.http to the class path: android-all carries old
 * org.apache.http classes of its own, and httpclient 4.5 (BaseApi.exportOrConvert) fails against
 * them with IncompatibleClassChangeError.
 * Robolectric reuses a sandbox whose configuration equals this one, and equals() leaves out the
 * packages not acquired: naming a class of the package too keeps this runner's sandbox apart from
 * the one of RobolectricTestRunner.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.doNotAcquireClass("org.apache.http.impl.client.DefaultHttpClient")
				.build();
	}
}
