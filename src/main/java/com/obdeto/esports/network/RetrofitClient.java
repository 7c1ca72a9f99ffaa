package com.obdeto.esports.network;

import com.obdeto.esports.adapter.IntegerTypeAdapter;
import com.obdeto.esports.adapter.LongTypeAdapter;
import com.google.gson.DefaultDateTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.TypeAdapters;

import java.lang.reflect.Proxy;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.internal.Util;
import retrofit2.BuiltInConverters;
import retrofit2.CompletableFutureCallAdapterFactory;
import retrofit2.DefaultCallAdapterFactory;
import retrofit2.OptionalConverterFactory;
import retrofit2.Platform;
import retrofit2.Retrofit;
import retrofit2.Retrofit$1;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * A convenient class for creating {@link HotelService}
 */
public final class RetrofitClient {

    private static String ENCODING = "UTF-8";

    /*基地址*/
    private static String BASE_URL = "";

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
        if (sService == null) {
            synchronized (HotelService.class) {
                if (sService == null) {
                    Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    clientBuilder.connectTimeout = Util.a("timeout", TimeUnit.SECONDS);
                    clientBuilder.writeTimeout = Util.a("timeout", TimeUnit.SECONDS);
                    clientBuilder.readTimeout = Util.a("timeout", TimeUnit.SECONDS);
                    if (createSslSocketFactory() != null) {
                        SSLSocketFactory sslSocketFactory = createSslSocketFactory();
                        if (sslSocketFactory == null) {
                            throw new NullPointerException("sslSocketFactory == null");
                        } else {
                            clientBuilder.sslSocketFactory = sslSocketFactory;
                            clientBuilder.certificateChainCleaner = okhttp3.internal.platform.Platform.e()
                                    .buildCertificateChainCleaner(sslSocketFactory);
                            clientBuilder.hostnameVerifier = new SystemHostnameVerifier();
                        }
                    }
                    retrofitBuilder.callFactory = Objects.requireNonNull(
                            (okhttp3.Call.Factory) Objects.requireNonNull(clientBuilder.build(), "client == null"),
                            "factory == null");

                    String baseUrl = BASE_URL;
                    Objects.requireNonNull(baseUrl, "baseUrl == null");
                    HttpUrl httpUrl = HttpUrl.e(baseUrl);
                    Objects.requireNonNull(httpUrl, "baseUrl == null");
                    List<String> segmentList = httpUrl.d;
                        if (!"".equals(segmentList.get(segmentList.size() - 1))) {
                            throw new IllegalArgumentException("baseUrl must end in /: " + httpUrl);
                        } else {
                            retrofitBuilder.baseUrl = httpUrl;
                            if (GsonHolder.gson == null) {
                                GsonBuilder gsonBuilder = (new GsonBuilder())
                                        .a(Integer.class, new IntegerTypeAdapter())
                                        .a(Integer.TYPE, new IntegerTypeAdapter())
                                        .a(Long.class, new LongTypeAdapter())
                                        .a(Long.TYPE, new LongTypeAdapter());
                                ArrayList factories = new ArrayList(gsonBuilder.factories.size() + gsonBuilder.hierarchyFactories.size() + 3);
                                factories.addAll(gsonBuilder.factories);
                                Collections.reverse(factories);
                                ArrayList hierarchyFactories = new ArrayList(gsonBuilder.hierarchyFactories);
                                Collections.reverse(hierarchyFactories);
                                factories.addAll(hierarchyFactories);
                                String datePattern = gsonBuilder.datePattern;
                                int dateStyle = gsonBuilder.dateStyle;
                                int timeStyle = gsonBuilder.timeStyle;
                                if (datePattern != null && !"".equals(datePattern.trim())) {
                                    DefaultDateTypeAdapter dateAdapter = new DefaultDateTypeAdapter(Date.class, datePattern);
                                    DefaultDateTypeAdapter timestampAdapter = new DefaultDateTypeAdapter(Timestamp.class, datePattern);
                                    DefaultDateTypeAdapter sqlDateAdapter = new DefaultDateTypeAdapter(java.sql.Date.class, datePattern);
                                    factories.add(TypeAdapters.a(Date.class, dateAdapter));
                                    factories.add(TypeAdapters.a(Timestamp.class, timestampAdapter));
                                    factories.add(TypeAdapters.a(java.sql.Date.class, sqlDateAdapter));
                                } else if (dateStyle != 2 && timeStyle != 2) {
                                    DefaultDateTypeAdapter dateAdapter = new DefaultDateTypeAdapter(Date.class, dateStyle, timeStyle);
                                    DefaultDateTypeAdapter timestampAdapter = new DefaultDateTypeAdapter(Timestamp.class, dateStyle, timeStyle);
                                    DefaultDateTypeAdapter sqlDateAdapter = new DefaultDateTypeAdapter(java.sql.Date.class, dateStyle, timeStyle);
                                    factories.add(TypeAdapters.a(Date.class, dateAdapter));
                                    factories.add(TypeAdapters.a(Timestamp.class, timestampAdapter));
                                    factories.add(TypeAdapters.a(java.sql.Date.class, sqlDateAdapter));
                                }
                                GsonHolder.gson = new Gson(gsonBuilder.excluder, gsonBuilder.fieldNamingPolicy,
                                        gsonBuilder.instanceCreators, gsonBuilder.serializeNulls,
                                        gsonBuilder.complexMapKeySerialization, gsonBuilder.generateNonExecutableJson,
                                        gsonBuilder.escapeHtmlChars, gsonBuilder.prettyPrinting, gsonBuilder.lenient,
                                        gsonBuilder.serializeSpecialFloatingPointValues,
                                        gsonBuilder.longSerializationPolicy, gsonBuilder.datePattern,
                                        gsonBuilder.dateStyle, gsonBuilder.timeStyle, gsonBuilder.factories,
                                        gsonBuilder.hierarchyFactories, factories);
                            }

                            if (GsonHolder.gson == null) {
                                throw new NullPointerException("gson == null");
                            } else {
                                GsonConverterFactory converterFactory = new GsonConverterFactory(GsonHolder.gson, ENCODING);

                                retrofitBuilder.converterFactories.add(Objects.requireNonNull(converterFactory, "factory == null"));

                                RxJava2CallAdapterFactory callAdapterFactory = new RxJava2CallAdapterFactory();
                                retrofitBuilder.callAdapterFactories.add(Objects.requireNonNull(callAdapterFactory, "factory == null"));

                                if (retrofitBuilder.baseUrl == null) {
                                    throw new IllegalStateException("Base URL required.");
                                } else {
                                    okhttp3.Call.Factory callFactory = retrofitBuilder.callFactory;
                                    if (callFactory == null) {
                                        callFactory = new OkHttpClient();
                                    }

                                    Executor callbackExecutor = retrofitBuilder.callbackExecutor;
                                    if (callbackExecutor == null) {
                                        callbackExecutor = retrofitBuilder.platform.defaultCallbackExecutor();
                                    }

                                    ArrayList callAdapterFactories = new ArrayList(retrofitBuilder.callAdapterFactories);
                                    Platform platform = retrofitBuilder.platform;
                                    DefaultCallAdapterFactory executorFactory = new DefaultCallAdapterFactory(callbackExecutor);
                                    callAdapterFactories.addAll(platform.hasJava8Types
                                            ? Arrays.asList(CompletableFutureCallAdapterFactory.INSTANCE, executorFactory)
                                            : Collections.singletonList(executorFactory));
                                    ArrayList converterFactories = new ArrayList(1 + retrofitBuilder.converterFactories.size() + (retrofitBuilder.platform.hasJava8Types ? 1 : 0));
                                    converterFactories.add(new BuiltInConverters());
                                    converterFactories.addAll(retrofitBuilder.converterFactories);

                                    converterFactories.addAll(retrofitBuilder.platform.hasJava8Types ? Collections.singletonList(OptionalConverterFactory.INSTANCE) : Collections.emptyList());

                                    Retrofit retrofit = new Retrofit(callFactory, retrofitBuilder.baseUrl, Collections.unmodifiableList(converterFactories), Collections.unmodifiableList(callAdapterFactories), callbackExecutor, retrofitBuilder.validateEagerly);

                                    retrofit.a(HotelService.class);

                                    sService = (HotelService) Proxy.newProxyInstance(HotelService.class.getClassLoader(), new Class[]{HotelService.class}, new Retrofit$1(retrofit, HotelService.class));

                                }
                            }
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
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[] { new SystemTrustManager() }, new SecureRandom());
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
            factory.init((KeyStore) null);
            X509TrustManager found = null;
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
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }
}
