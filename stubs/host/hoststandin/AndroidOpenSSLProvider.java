/*
 * Stand-in for the device's "AndroidOpenSSL" JCA provider, which Robolectric lacks:
 * RSA/ECB/PKCS1Padding handed on to the JDK's SunJCE RSA cipher.
 */
package hoststandin;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

public final class AndroidOpenSSLProvider extends Provider {
    public AndroidOpenSSLProvider() {
        super("AndroidOpenSSL", "1.0", "stand-in");
        // Only this one cipher is offered, unlike the device's full provider.
        putService(new Service(this, "Cipher", "RSA/ECB/PKCS1Padding", "SunJCE:Cipher.RSA", null, null) {
            @Override
            public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
                return Security.getProvider("SunJCE").getService("Cipher", "RSA").newInstance(parameter);
            }
        });
    }
}
