/*
 * Keeps a single on-device account in an encrypted preferences file: createAccount stores the
 * lowercased email, the name, a salted password hash and a pending six-digit code, with activated
 * and signedIn both false. A matching checkCode followed by activateAndSignIn or setNewPassword
 * sets both flags and removes the code, after which login can succeed. Every call reopens the
 * file, and if that fails, reads return defaults and writes are skipped.
 */
package com.gartania.qscam.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.SecureRandom
import java.util.Arrays
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Local, on-device auth.
 *
 * Everything lives in EncryptedSharedPreferences (Android Keystore-backed); the
 * password is stored only as a salted PBKDF2 hash.
 *
 * Flow: sign up → 6-digit code → enter code → signed in.
 * Until the code is entered, login is rejected ("not activated").
 */
object AuthStore {

    private const val FILE = "qscam_secure"
    private val rnd = SecureRandom()
    private const val ITER = 120_000

    /**
     * Any exception while building the master key or opening the file becomes null, so callers use
     * `?.` and fall back to false or null.
     */
    private fun prefs(ctx: Context): SharedPreferences? = runCatching {
        val master = MasterKey.Builder(ctx)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            ctx, FILE, master,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }.getOrNull()

    private fun b64(b: ByteArray) = Base64.encodeToString(b, Base64.NO_WRAP)
    private fun deb64(s: String) = Base64.decode(s, Base64.NO_WRAP)

    private fun hash(pw: String, salt: ByteArray): ByteArray {
        // The 256-bit key length yields a 32-byte hash, computed with ITER rounds of PBKDF2 over
        // the salt.
        val spec = PBEKeySpec(pw.toCharArray(), salt, ITER, 256)
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
    }

    /** Stored form: base64(salt):base64(hash). */
    private fun encodePw(pw: String): String {
        // A fresh 16-byte salt on every call means the same password produces a different stored
        // string each time.
        val salt = ByteArray(16).also { rnd.nextBytes(it) }
        return "${b64(salt)}:${b64(hash(pw, salt))}"
    }

    private fun verifyPw(pw: String, stored: String?): Boolean {
        if (stored == null) return false
        // Anything other than exactly one colon, or either half failing to decode, counts as a
        // mismatch rather than an exception.
        val p = stored.split(":")
        if (p.size != 2) return false
        val salt = runCatching { deb64(p[0]) }.getOrNull() ?: return false
        val want = runCatching { deb64(p[1]) }.getOrNull() ?: return false
        return Arrays.equals(hash(pw, salt), want)
    }

    /**
     * A missing or blank email both count as no account.
     */
    fun hasAccount(ctx: Context) = !prefs(ctx)?.getString("email", null).isNullOrBlank()
    fun email(ctx: Context): String? = prefs(ctx)?.getString("email", null)
    fun name(ctx: Context): String? = prefs(ctx)?.getString("name", null)
    fun activated(ctx: Context): Boolean = prefs(ctx)?.getBoolean("activated", false) ?: false
    fun signedIn(ctx: Context): Boolean = prefs(ctx)?.getBoolean("signedIn", false) ?: false

    /** Create the account (not yet activated) and mint the activation code. */
    fun createAccount(ctx: Context, email: String, name: String, password: String): String {
        // nextInt(900000) returns 0 to 899999, so the code always has six digits, from 100000 (for
        // 0) to 999999.
        val code = (100000 + rnd.nextInt(900000)).toString()
        prefs(ctx)?.edit()?.apply {
            // Email is stored lowercased and trimmed, and login compares it ignoring case.
            putString("email", email.trim().lowercase())
            putString("name", name.trim())
            putString("pw", encodePw(password))
            putBoolean("activated", false)
            putBoolean("signedIn", false)
            putString("code", code)
            apply()
        }
        return code
    }

    fun newCode(ctx: Context): String {
        val code = (100000 + rnd.nextInt(900000)).toString()
        // Overwrites the pending code, so an earlier code no longer matches.
        prefs(ctx)?.edit()?.putString("code", code)?.apply()
        return code
    }

    fun checkCode(ctx: Context, code: String): Boolean =
        prefs(ctx)?.getString("code", null) == code.trim()

    /** Marks the account activated, signs in and drops the pending code. */
    fun activateAndSignIn(ctx: Context) {
        prefs(ctx)?.edit()?.apply {
            putBoolean("activated", true)
            putBoolean("signedIn", true)
            remove("code")
            apply()
        }
    }

    enum class LoginResult { OK, NO_ACCOUNT, BAD_PASSWORD, NOT_ACTIVATED, ERROR }

    /** Email/password login. */
    fun login(ctx: Context, email: String, password: String): LoginResult {
        val p = prefs(ctx) ?: return LoginResult.ERROR
        val acct = p.getString("email", null) ?: return LoginResult.NO_ACCOUNT
        if (!acct.equals(email.trim(), true)) return LoginResult.NO_ACCOUNT
        // The password is checked before activation, so NOT_ACTIVATED is returned only for a
        // correct password.
        if (!verifyPw(password, p.getString("pw", null))) return LoginResult.BAD_PASSWORD
        if (!p.getBoolean("activated", false)) return LoginResult.NOT_ACTIVATED
        p.edit().putBoolean("signedIn", true).apply()
        return LoginResult.OK
    }

    /** Stores a new password, activates, signs in and drops the pending code. */
    fun setNewPassword(ctx: Context, password: String) {
        prefs(ctx)?.edit()?.apply {
            // Re-encoding draws a new salt, and the flags end in the same state as after
            // activateAndSignIn.
            putString("pw", encodePw(password))
            putBoolean("activated", true)
            putBoolean("signedIn", true)
            remove("code")
            apply()
        }
    }

    fun signOut(ctx: Context) {
        // Only signedIn is cleared; the account and its activation stay.
        prefs(ctx)?.edit()?.putBoolean("signedIn", false)?.apply()
    }
}
