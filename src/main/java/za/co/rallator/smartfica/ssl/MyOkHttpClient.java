/*
 * Builds OkHttp clients whose TLS connections present the keys held in a given keystore, while
 * checking servers against the platform's default trusted certificates. getTrustedOkClient creates
 * a new OkHttpClient with a TLSv1.2 context. The two OkClient getters wrap that client for
 * Retrofit with 120-second timeouts and fall back to a plain OkClient if building it fails.
 */
package za.co.rallator.smartfica.ssl;

import android.content.Context;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import retrofit.client.OkClient;

public class MyOkHttpClient extends OkHttpClient {
	/**
	 * Each instance keeps the keystore passed to its constructor and builds its TLS
	 * context from it.
	 */
	KeyStore keystore=null;
	final Context context;
	public MyOkHttpClient(Context context,KeyStore keystore)
	{
		this.context = context;
		this.keystore = keystore;
	}

	public OkHttpClient getTrustedOkClient()
	{
		OkHttpClient okHttpClient;
		try {
			// A separate OkHttpClient is configured and returned; this instance's own settings are
			// not changed.
			okHttpClient = new OkHttpClient();

			SSLContext sslContext = SSLContext.getInstance("TLSv1.2");

			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// Key managers built from the stored keystore supply the client's own certificate when
			// a server asks for one.
			keyManagerFactory.init(keystore, "KEYSTORE_PASSWORD".toCharArray());

			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Initialising with a null KeyStore makes the factory use the platform's default trust
			// store, so server certificates are validated as usual.
			trustManagerFactory.init((KeyStore) null);
			TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

			sslContext.init(keyManagerFactory.getKeyManagers(), trustManagers, null);

			okHttpClient.setSslSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			Log.d("Ok client exception", String.valueOf(e.getMessage()));
			// Any setup failure is logged and rethrown as RuntimeException, which the two OkClient
			// getters catch.
			throw new RuntimeException(e);
		}

		return okHttpClient;
	}

	public OkClient getTrustedClient()
	{
		OkClient defaultClient = new OkClient();

		try {
			OkHttpClient c = getTrustedOkClient();
			c.setConnectTimeout(120, TimeUnit.SECONDS);
			c.setReadTimeout(120, TimeUnit.SECONDS);
			c.setWriteTimeout(120, TimeUnit.SECONDS);
			OkHttpClient ok = c;

			return new OkClient(ok);

		} catch (Exception e) {
			// The fallback OkClient carries neither the keystore keys nor the 120-second timeouts.
			return defaultClient;
		}
	}

	/**
	 * Does the same as getTrustedClient, step for step.
	 */
	public OkClient getTrustedOk3Client()
	{
		OkClient defaultClient = new OkClient();

		try {
			OkHttpClient c = getTrustedOkClient();
			c.setConnectTimeout(120, TimeUnit.SECONDS);
			c.setReadTimeout(120, TimeUnit.SECONDS);
			c.setWriteTimeout(120, TimeUnit.SECONDS);
			OkHttpClient ok = c;

			return new OkClient(ok);

		} catch (Exception e) {
			return defaultClient;
		}
	}
}
