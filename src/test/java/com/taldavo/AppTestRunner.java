/*
 * Makes every test run with a class loader that leaves the standin package to the normal loader.
 * Test code and the backend started in the static block then share one copy of its classes and
 * state, instead of each sandbox loading its own.
 */
package com.taldavo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.Backend;

/**
 * Runs the app's tests under Robolectric against the stand-in backend. The backend starts once,
 * outside the sandboxes, before the app reads its address; the tests share its classes with it.
 */
public class AppTestRunner extends RobolectricTestRunner {

    static {
        // Runs when this runner class is loaded, before any sandbox or app code exists.
        Backend.get();
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin")
                .build();
    }
}
