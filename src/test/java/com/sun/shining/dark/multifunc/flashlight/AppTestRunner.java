/*
 * Loads the app's package into Robolectric's sandbox. It copies Robolectric's own class-loader
 * configuration and overrides only shouldAcquire, so every other loading rule stays as Robolectric
 * built it.
 */
package com.sun.shining.dark.multifunc.flashlight;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads classes whose package starts with "com.sun." into its sandbox, and the
 * app's package does. This runner has the sandbox load the app's own package all the same.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static final String APP_PACKAGE = "com.sun.shining.dark.multifunc.flashlight";

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The builder only carries the default configuration's fields. Its build() is not used,
        // because an anonymous subclass is needed to override shouldAcquire.
        InstrumentationConfiguration.Builder b =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        // The arguments follow the constructor's parameter order, field for field. If that
        // constructor's signature changes, compilation fails here.
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
                b.instrumentedPackages, b.instrumentedClasses, b.classesToNotAcquire,
                b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
                b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                // The prefix check comes first, so app classes are acquired even where the default
                // rules leave them out. For every other name the default decision stands.
                return name.startsWith(APP_PACKAGE) || super.shouldAcquire(name);
            }
        };
    }
}
