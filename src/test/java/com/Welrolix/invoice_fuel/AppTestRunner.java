package com.Welrolix.invoice_fuel;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The one runner of every Robolectric test: org.apache.http comes from httpclient, not from the
 * old copies inside android-all, so ServiceHandler's https client links.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                // Robolectric's TabHost adds no tab views; Setting_Activity's tabs need the real one
                .doNotInstrumentClass("android.widget.TabHost")
                .doNotInstrumentClass("android.widget.TabHost$TabSpec")
                .build();
    }
}
