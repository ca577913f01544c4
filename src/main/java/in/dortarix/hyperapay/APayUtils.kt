package `in`.dortarix.hyperapay

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64

/** PKCE (RFC 7636) for linking Amazon Pay: a code verifier and its S256 code challenge. */
object APayUtils {
    private val encoder = Base64.getUrlEncoder().withoutPadding()

    /** 32 random bytes, base64url without padding (43 characters). */
    @JvmStatic
    fun getCodeVerifier(): String = encoder.encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) })

    /** base64url (no padding) of the SHA-256 of the verifier's ASCII bytes. */
    @JvmStatic
    fun generateCodeChallenge(codeVerifier: String): String =
        encoder.encodeToString(MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray(Charsets.US_ASCII)))
}
