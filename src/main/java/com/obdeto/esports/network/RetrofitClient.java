/*
 * Lazily builds one shared HotelService using double-checked locking on a volatile field. The
 * OkHttp client gets 20-second timeouts and, when it can be created, a TLS socket factory that
 * checks server certificates against the system trust store. The base URL comes from resources and
 * must end in "/". A Gson with the Integer and Long adapters is created once into GsonHolder and
 * combined with the custom converter factory, using UTF-8 for responses, and the RxJava3 call
 * adapter.
 */
package com.obdeto.esports.network;

import com.obdeto.esports.App;
import com.obdeto.esports.R;
import com.obdeto.esports.adapter.IntegerTypeAdapter;
import com.obdeto.esports.adapter.LongTypeAdapter;
import com.google.gson.GsonBuilder;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

/**
 * A convenient class for creating {@link HotelService}
 */
public final class RetrofitClient {

    /**
     * Charset name passed to GsonConverterFactory for decoding response bodies.
     */
    private static String ENCODING = "UTF-8";

    /*基地址*/
    // 设置 hotel_base_url（res/values/settings.xml）
    private static String BASE_URL = App.getContext().getString(R.string.hotel_base_url);

    /**
     * The timeout applies separately to connecting, writing and reading.
     */
    private static final long TIMEOUT_SECONDS = 20;

    /** 与 SSLSocketFactory 一同创建的证书校验 */
    private static X509TrustManager trustManager;

    /**
     * {@link HotelService} 单例
     */
    private static volatile HotelService sService;

    /**
     * 返回一个HotelService 单例
     *
     * @return  hotel service
     */
    public static HotelService getService() {
        // The first check skips the lock once the service exists. Because the field is volatile, a
        // thread that sees it non-null also sees the fully built service.
        if (sService == null) {
            synchronized (HotelService.class) {
                if (sService == null) {
                    Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    clientBuilder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    clientBuilder.writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    clientBuilder.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    // Each call builds a new SSLContext and reassigns trustManager. If the first
                    // call fails, the client keeps OkHttp's default TLS setup. If only the second
                    // call fails, the result is a NullPointerException.
                    if (createSslSocketFactory() != null) {
                        SSLSocketFactory sslSocketFactory = createSslSocketFactory();
                        if (sslSocketFactory == null) {
                            throw new NullPointerException("sslSocketFactory == null");
                        } else {
                            clientBuilder.sslSocketFactory(sslSocketFactory, trustManager);
                            clientBuilder.hostnameVerifier(new SystemHostnameVerifier());
                        }
                    }
                    retrofitBuilder.client(clientBuilder.build());

                    String baseUrl = BASE_URL;
                    Objects.requireNonNull(baseUrl, "baseUrl == null");
                    // HttpUrl.get throws IllegalArgumentException for a malformed URL rather than
                    // returning null.
                    HttpUrl httpUrl = HttpUrl.get(baseUrl);
                    Objects.requireNonNull(httpUrl, "baseUrl == null");
                    List<String> segmentList = httpUrl.pathSegments();
                    if (!"".equals(segmentList.get(segmentList.size() - 1))) {
                        throw new IllegalArgumentException("baseUrl must end in /: " + httpUrl);
                    } else {
                        retrofitBuilder.baseUrl(httpUrl);
                    }
                    // The Gson is built only when GsonHolder is still empty; an instance already
                    // stored there is reused unchanged.
                    if (GsonHolder.gson == null) {
                        GsonBuilder gsonBuilder = (new GsonBuilder())
                                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                                .registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter())
                                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                                .registerTypeAdapter(Long.TYPE, new LongTypeAdapter());
                        GsonHolder.gson = gsonBuilder.create();
                    }

                    if (GsonHolder.gson == null) {
                        throw new NullPointerException("gson == null");
                    } else {
                        GsonConverterFactory converterFactory = new GsonConverterFactory(GsonHolder.gson, ENCODING);

                        retrofitBuilder.addConverterFactory(converterFactory);
                        // The RxJava3 adapter is what lets HotelService methods return Observable.
                        retrofitBuilder.addCallAdapterFactory(RxJava3CallAdapterFactory.create());
                        Retrofit retrofit = retrofitBuilder.build();
                        sService = retrofit.create(HotelService.class);
                    }
                }
            }
        }

        return sService;
    }

    /**
     * 创建一个使用系统证书校验的SSLSocketFactory
     *
     * @return the sslsocketfactory, or null if it cannot be created
     */
    private static SSLSocketFactory createSslSocketFactory() {
        // Any exception, such as TLS being unavailable or SystemTrustManager failing to construct,
        // makes this return null.
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // The context and the stored trustManager get separate SystemTrustManager instances,
            // each wrapping the first X509 trust manager of the platform default factory.
            sc.init(null, new TrustManager[] { new SystemTrustManager() }, new SecureRandom());
            trustManager = new SystemTrustManager();
            ssfFactory = sc.getSocketFactory();
        } catch (Exception ignored) {
        }
        return ssfFactory;
    }

    /**
     * 使用系统默认的证书校验
     */
    public static final class SystemTrustManager implements X509TrustManager {
        private final X509TrustManager delegate;

        public SystemTrustManager() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            // Only the first X509TrustManager found is used; if there is none, a KeyStoreException
            // is thrown.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            if (found == null) {
                throw new KeyStoreException("No X509TrustManager available");
            }
            delegate = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // All three methods pass straight to the platform manager, so certificate checks match
            // the system's.
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }
}
