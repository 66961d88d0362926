// Test helper: Robolectric's sandbox class loader, but ITelephony and its Stub are the stand-in from stubs/, not android-all's.
package com.sec.app.TransmitPowerService;

import java.io.IOException;
import java.io.InputStream;
import javax.inject.Named;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.pluginapi.Sdk;

/**
 * Without this loader, the sandbox would supply android-all's ITelephony, so the Stub the test
 * subclasses would not be the stubs/ interface.
 */
public class StandInTelephonyClassLoader extends AndroidSandbox.SdkSandboxClassLoader {

    public StandInTelephonyClassLoader(InstrumentationConfiguration config,
            @Named("runtimeSdk") Sdk runtimeSdk, ClassInstrumentor classInstrumentor) {
        super(config, runtimeSdk, classInstrumentor);
    }

    @Override
    public Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Only these two exact names are redirected, and every other class, including other nested
        // ones, loads through the sandbox as usual.
        if (!name.matches("com\\.android\\.internal\\.telephony\\.ITelephony(\\$Stub)?")) {
            return super.loadClass(name, resolve);
        }
        // The lock and the findLoadedClass check stop a second define of the same name, which
        // defineClass would reject with LinkageError.
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c != null) {
                return c;
            }
            try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                byte[] b = in.readAllBytes();
                // The bytes are defined as read, without passing through the class instrumentor.
                return defineClass(name, b, 0, b.length);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }
}
