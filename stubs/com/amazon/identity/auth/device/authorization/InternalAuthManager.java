// Stand-in for Login with Amazon (the sign-in service Amazon Pay uses; no registry here serves it):
// the app's sign-in identity, from the merchant's API key in the asset api_key.txt.
package com.amazon.identity.auth.device.authorization;

import android.content.Context;
import android.util.Base64;

import com.amazon.identity.auth.device.AuthError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class InternalAuthManager {

    private final String clientId;

    private InternalAuthManager(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Reads api_key.txt on each call. The key is a token "header.payload.signature" whose payload is
     * base64url JSON carrying "clientId". No file, or a key without a client id: "Invalid API Key".
     */
    public static InternalAuthManager getInstance(Context context) throws AuthError {
        try (InputStream in = context.getAssets().open("api_key.txt")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            String[] parts = out.toString("UTF-8").trim().split("\\.");
            String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8");
            String clientId = new JSONObject(payload).optString("clientId");
            if (!clientId.isEmpty()) {
                return new InternalAuthManager(clientId);
            }
        } catch (Exception e) {
            // no key, or not one this reads
        }
        throw new AuthError("Invalid API Key");
    }

    public String getClientId() {
        return clientId;
    }

    /** Sign-in redirects to amzn://<package>, which the app's AuthActivity receives. */
    public String getRedirectURI(Context context) {
        return "amzn://" + context.getPackageName();
    }
}
