/*
 * Builds the client-side TLS setup that RequestSender uses, and offers an MD5 hex helper.
 * createSslClient loads a BKS keystore from the app's assets using a fixed password. It uses that
 * one keystore both as the source of the client key and as the trust store for server
 * certificates, then wraps the resulting socket factory with a hostname check. Any exception along
 * the way leaves the result null, and RequestSender then passes null to k.a instead.
 */
package net.garvilia.app.gpscheater.network;

import android.content.Context;

import com.a.b.a.g;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public final class TlsHelper
{

    protected static g createSslClient(Context paramContext)
    {
        g res = null;
        try{
            KeyStore localKeyStore = KeyStore.getInstance("BKS");
            String str1 = "<KEYSTORE_PASSWORD>";
            char[] passwordChars = str1.toCharArray();
            paramContext.getClass().getClassLoader();
            InputStream localInputStream = paramContext.getAssets().open("drkiab.bks");
            localKeyStore.load(localInputStream,passwordChars);
            localInputStream.close();
            SSLContext localSSLContext = SSLContext.getInstance("TLS");
            KeyManagerFactory localKeyManagerFactory = KeyManagerFactory.getInstance("X509");
            TrustManagerFactory localTrustManagerFactory = TrustManagerFactory.getInstance("X509");
            localKeyManagerFactory.init(localKeyStore, passwordChars);
            // Because the same keystore serves as the trust store, only server chains anchored in
            // certificates held in it are accepted.
            localTrustManagerFactory.init(localKeyStore);
            localSSLContext.init(localKeyManagerFactory.getKeyManagers(),
                    localTrustManagerFactory.getTrustManagers(), null);
            // Сертификат сессии проверяется на имя хоста, с которым идёт соединение
            res = new g(localSSLContext.getSocketFactory(), new HostnameVerifier()
            {
                @Override
                public final boolean verify(String paramString, SSLSession paramSSLSession)
                {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(paramString, paramSSLSession);
                }
            });
        }
        catch (Exception e)
        {

        }
        return res;
    }

    public static String md5(String paramString)
    {
        String str = "";
        try
        {
            MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
            localMessageDigest.update(paramString.getBytes(Charset.forName("US-ASCII")), 0, paramString.length());
            byte[] arrayOfByte = localMessageDigest.digest();
            // Signum 1 makes the digest read as a positive number, so no minus sign appears. The
            // width is twice the byte count, 16 << 1 = 32 hex digits, so leading zero bytes still
            // appear as zeros.
            BigInteger localBigInteger = new BigInteger(1, arrayOfByte);
            str = String.format("%0" + (arrayOfByte.length << 1) + "x", new Object[] { localBigInteger });
            return str;
        }
        catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
        {
            localNoSuchAlgorithmException.printStackTrace();
        }
        // This is reached only when MD5 is unavailable, and it returns the empty string.
        return str;
    }

}
