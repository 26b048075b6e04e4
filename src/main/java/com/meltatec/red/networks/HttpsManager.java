/*
 * One instance, built on first use, owns the Retrofit service. Every address constant is derived
 * from HOST, and the many mutable static fields carry state between screens and the web bridge as
 * plain static values.
 */
package com.meltatec.red.networks;

import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Holds the Retrofit client and the app-wide request state shared by the screens and the web
 * bridge.
 */
public class HttpsManager {

    /**
     * The one setting that points the app at its server: the system property "red.server"
     * (default: the server stand-in on this machine).
     */
    public static final String HOST = System.getProperty("red.server", "http://127.0.0.1:8686");

    /**
     * Ends in "/" because Retrofit requires a base URL that ends in a slash. It is read only once,
     * when getInstance first builds the client.
     */
    public static String BASE_URL = HOST + "/";
    public static final String API_HOST = HOST;
    public static final String UPGRADE_HOST = HOST;
    public static final String CONFIG_HOST = HOST;
    public static final String WAP_URL = HOST + "/wap";
    public static final String ORG_HOST_URL = HOST + "/h5/org.html";
    public static final String HOME_HOST_URL = HOST + "/h5/home.html";
    public static final String MESSAGE_HOST_URL = HOST + "/h5/message.html";
    public static final String BIND_PHONE_URL = HOST + "/h5/bindPhone.html";
    public static final String FIRST_LOGIN_URL = HOST + "/h5/firstLogin.html";
    public static final String FORGET_PASSWORD_URL = HOST + "/h5/forgetPassword.html?source=mpmMobile";
    public static final String COUNTRY_CODE_URL = HOST + "/countrycode/list";

    /** dev, test or prod, from BASE_URL. */
    public static String enV = "";
    /** "" normally, "home" once the home screen ran, "login" for a web page's login. */
    public static String loginmodel = "";
    /** The password a web page's login hands to the login screen, kept in memory only. */
    public static String loginPassword = "";
    /** 1 when the maintenance check found the service down. */
    public static int checkdowntime = 0;
    /** 1 while an upload or token request runs, 2 for the country code list. */
    public static int photo = 0;
    public static String lang = "";
    public static int SELECT_ORGANIZATION_STATE = 0;
    public static String singleAppName = "";
    public static int IS_REFRESH_MESSAGE = 0;
    public static int IS_REFRESH_JS = 0;
    public static String lastjs = "";
    public static int qrcode = 0;
    public static String JSmethod = "";
    /**
     * Names the upload endpoint that CropLubanCompressListener passes to uploadImage.
     */
    public static String camera = "";
    /**
     * The name of the page script function that receives a single-picture upload; it is cleared
     * after one use.
     */
    public static String CaIMcallBack = "";
    public static String imgcount = "";
    public static String callbackValue = "";
    public static String finalValue = "";
    public static boolean isface = false;
    public static String packageName = "";

    private static HttpsManager instance;

    /**
     * Built in the constructor and never replaced.
     */
    public ApiService apiService;

    private HttpsManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // Scalars is added before Gson because Retrofit tries converters in the order they were
        // added. String bodies therefore stay plain text, and everything else goes through Gson.
        apiService = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * synchronized, so concurrent first calls build only one client. After that, every caller
     * shares the same apiService.
     */
    public static synchronized HttpsManager getInstance() {
        if (instance == null) {
            instance = new HttpsManager();
        }
        return instance;
    }
}
