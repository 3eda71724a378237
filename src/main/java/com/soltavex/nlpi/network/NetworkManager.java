/*
 * The app's network access. Four Retrofit instances (main server, space booking, book
 * recommendations, Google directions) are built once per base URL; the base URL is the
 * "nlpi.server" system property. The request helpers enqueue a Retrofit call and report on the
 * main thread to a NetworkManagerListener: the plain helpers hand over the parsed body, the
 * "Common" helpers read the result / error_message / data envelope (CommonResponse,
 * CommonArrayResponse) and hand over data parsed as the asked class. Failures reach onFail as text to show: the server's own error_message, the
 * invalid-user string (callers log the user out on it), or a transport error string. Images go
 * through Volley.
 */
package com.soltavex.nlpi.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.MalformedJsonException;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.module.CommonArrayResponse;
import com.soltavex.nlpi.module.CommonResponse;
import com.soltavex.nlpi.tool.AeSimpleSHA1;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.PreferencesTools;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.UUID;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkManager {
    private static final String KEY_DEVICE_ID = "key_preferences_device_id";
    private static NetworkManager sNetworkManager;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient mClient = new OkHttpClient();
    private final Gson mGson = new Gson();
    private Retrofit mRetrofit, mRetrofitSpace, mRetrofitRecommend, mGoogleApiRetrofit;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private String mDeviceId;

    public interface NetworkManagerListener<T> {
        void onSucceed(T result);

        /**
         * @param message text to show: the server's error text or a localized error string
         * @param isJSONParseError true when the answer could not be read
         */
        void onFail(String message, boolean isJSONParseError);
    }

    public static NetworkManager getInstance() {
        if (sNetworkManager == null) {
            sNetworkManager = new NetworkManager();
        }
        return sNetworkManager;
    }

    /**
     * The back-end base URL (ends with "/"), from the "nlpi.server" system property.
     */
    public static String getBaseUrl() {
        return System.getProperty("nlpi.server", "http://127.0.0.1:8089/");
    }

    public Gson getGson() {
        return mGson;
    }

    public Retrofit getRetrofit() {
        return mRetrofit = build(mRetrofit);
    }

    public Retrofit getRetrofitSpace() {
        return mRetrofitSpace = build(mRetrofitSpace);
    }

    public Retrofit getRetrofitRecommend() {
        return mRetrofitRecommend = build(mRetrofitRecommend);
    }

    public Retrofit getGoogleApiRetrofit() {
        return mGoogleApiRetrofit = build(mGoogleApiRetrofit);
    }

    private Retrofit build(Retrofit cached) {
        String baseUrl = getBaseUrl();
        if (cached != null && cached.baseUrl().toString().equals(baseUrl)) {
            return cached;
        }
        return new Retrofit.Builder().baseUrl(baseUrl).client(mClient)
                .callbackExecutor(mMainHandler::post)
                .addConverterFactory(GsonConverterFactory.create(mGson)).build();
    }

    public <T> void addGetRequest(Activity activity, Call<?> call, Class<T> type, NetworkManagerListener<T> listener) {
        enqueue(activity, true, call, type, false, listener);
    }

    public <T> void addPostRequest(Activity activity, Call<?> call, Class<T> type, NetworkManagerListener<T> listener) {
        enqueue(activity, true, call, type, false, listener);
    }

    /**
     * @param dismissProgress whether the progress dialog is closed when the answer arrives
     */
    public <T> void addPostRequest(Activity activity, boolean dismissProgress, Call<?> call, Class<T> type, NetworkManagerListener<T> listener) {
        enqueue(activity, dismissProgress, call, type, false, listener);
    }

    public <T> void addGetRequestToCommonObj(Activity activity, Call<CommonResponse> call, Class<T> type, NetworkManagerListener<T> listener) {
        enqueue(activity, true, call, type, true, listener);
    }

    public <T> void addPostRequestToCommonObj(Activity activity, Call<CommonResponse> call, Class<T> type, NetworkManagerListener<T> listener) {
        enqueue(activity, true, call, type, true, listener);
    }

    public <T> void addGetRequestToCommonArrayObj(Activity activity, Call<CommonArrayResponse> call, Class<T> arrayType, NetworkManagerListener<T> listener) {
        enqueue(activity, true, call, arrayType, true, listener);
    }

    public <T> void addPostRequestToCommonArrayObj(Activity activity, Call<CommonArrayResponse> call, Class<T> arrayType, NetworkManagerListener<T> listener) {
        enqueue(activity, true, call, arrayType, true, listener);
    }

    public <T> void addPostRequestToCommonArrayObj(Activity activity, boolean dismissProgress, Call<CommonArrayResponse> call, Class<T> arrayType, NetworkManagerListener<T> listener) {
        enqueue(activity, dismissProgress, call, arrayType, true, listener);
    }

    @SuppressWarnings("unchecked")
    private <T> void enqueue(final Activity activity, final boolean dismissProgress, Call<?> call, final Class<T> type,
                             final boolean envelope, final NetworkManagerListener<T> listener) {
        ((Call<Object>) call).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> c, Response<Object> response) {
                if (dismissProgress) {
                    DialogTools.getInstance().dismissProgress(activity);
                }
                if (!response.isSuccessful()) {
                    listener.onFail(response.code() >= 500 ? activity.getString(R.string.error_dialog_title_text_server_suck)
                            : serverText(activity, errorText(response)), false);
                    return;
                }
                Object body = response.body();
                if (!envelope) {
                    listener.onSucceed((T) body);
                    return;
                }
                String result, message;
                Object data;
                if (body instanceof CommonResponse) {
                    CommonResponse r = (CommonResponse) body;
                    result = r.getResult();
                    message = r.getErrorMessage();
                    data = r.getData();
                } else {
                    CommonArrayResponse r = (CommonArrayResponse) body;
                    result = r.getResult();
                    message = r.getErrorMessage();
                    data = r.getData();
                }
                // A body without a result (Google's directions) is the data itself.
                if (result != null && !"true".equals(result)) {
                    listener.onFail(serverText(activity, message), false);
                    return;
                }
                T value;
                try {
                    value = parseData(data, type);
                } catch (JsonParseException e) {
                    listener.onFail(activity.getString(R.string.error_dialog_title_text_json_parse_error), true);
                    return;
                }
                listener.onSucceed(value);
            }

            @Override
            public void onFailure(Call<Object> c, Throwable t) {
                if (dismissProgress) {
                    DialogTools.getInstance().dismissProgress(activity);
                }
                boolean parseError = t instanceof JsonParseException || t instanceof MalformedJsonException;
                int text = parseError ? R.string.error_dialog_title_text_json_parse_error
                        : !(t instanceof IOException) ? R.string.error_dialog_title_text_unknown
                        : isNetworkAvailable(activity) ? R.string.dialog_message_network_connect_not_good
                        : R.string.error_dialog_message_text_no_network;
                listener.onFail(activity.getString(text), parseError);
            }
        });
    }

    /**
     * The envelope's data as the asked class; for an array class a missing or empty data gives an
     * empty array.
     */
    @SuppressWarnings("unchecked")
    private <T> T parseData(Object data, Class<T> type) {
        JsonElement json = mGson.toJsonTree(data);
        if (type.isArray() && !json.isJsonArray()) {
            return (T) Array.newInstance(type.getComponentType(), 0);
        }
        return mGson.fromJson(json, type);
    }

    /**
     * The server's error text as shown to the user; the invalid-user failure becomes the localized
     * invalid-user message.
     */
    private String serverText(Context context, String message) {
        if (TextUtils.isEmpty(message)) {
            return context.getString(R.string.error_dialog_title_text_unknown);
        }
        return message.replace('_', ' ').trim().equalsIgnoreCase("invalid user")
                ? context.getString(R.string.dialog_message_invalid_user) : message;
    }

    /**
     * The error text or code in a failed answer's JSON body (error_message, code or message).
     */
    private String errorText(Response<?> response) {
        try {
            JsonObject body = new JsonParser().parse(response.errorBody().string()).getAsJsonObject();
            for (String key : new String[]{"error_message", "code", "message"}) {
                if (body.has(key) && body.get(key).isJsonPrimitive()) {
                    return body.get(key).getAsString();
                }
            }
        } catch (IOException | RuntimeException e) {
            // not a JSON object: no server text
        }
        return null;
    }

    /**
     * The mac that signs a request made at the given time (seconds).
     */
    public String getMacStr(long timestamp) {
        try {
            return AeSimpleSHA1.SHA1(String.valueOf(timestamp));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device's ANDROID_ID, or, where there is none, a random id made once and kept.
     */
    public String getDeviceId(Context context) {
        if (mDeviceId == null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = PreferencesTools.getInstance().getProperty(context, KEY_DEVICE_ID);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    PreferencesTools.getInstance().saveProperty(context, KEY_DEVICE_ID, id);
                }
            }
            mDeviceId = id;
        }
        return mDeviceId;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    private ImageLoader getImageLoader(Context context) {
        if (mImageLoader == null) {
            final LruCache<String, Bitmap> cache = new LruCache<>(50);
            mImageLoader = new ImageLoader(getRequestQueue(context), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public void setNetworkImage(Context context, NetworkImageView view, String url) {
        view.setImageUrl(url, getImageLoader(context));
    }

    /**
     * @param imageRes shown while loading and when the image cannot be had
     */
    public void setNetworkImage(Context context, NetworkImageView view, String url, int imageRes) {
        setNetworkImage(context, view, url, imageRes, imageRes);
    }

    public void setNetworkImage(Context context, NetworkImageView view, String url, int defaultRes, int errorRes) {
        view.setDefaultImageResId(defaultRes);
        view.setErrorImageResId(errorRes);
        setNetworkImage(context, view, url);
    }
}
