package com.orange.labs.fr.vode;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the stand-ins of stubs/standin loaded once for the whole JVM rather than once per
 * Robolectric sandbox: the servers they start and the switches the tests set are then the same in every test class.
 */
public class StandInRunner extends RobolectricTestRunner {

    public StandInRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // a class name of its own makes each test class a sandbox of its own, as a new process would be: the app's
        // singletons (sign-in session, application context) do not outlive the test class that made them
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.").doNotAcquireClass(method.getDeclaringClass().getName() + "$Process")
                .build();
    }
}
