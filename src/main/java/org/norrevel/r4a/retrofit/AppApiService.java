/*
 * Builds a Retrofit for the app's ApiService calls. Both factories go through build. build reads
 * the server address from stored settings, falling back to a resource string, posts callbacks to
 * the main thread, and converts JSON with Gson. The token variant adds an OkHttp interceptor that
 * sets the Authorization header.
 */
package org.norrevel.r4a.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.norrevel.r4a.R;
import org.norrevel.r4a.utils.Constants;
import org.norrevel.r4a.utils.DataModel;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit for ApiService. The server address is the "server" setting, else
 * R.string.server_url. Callbacks run on the main thread.
 */
public class AppApiService {

    public static Retrofit getAppApiService(Context context) {
        // A new OkHttpClient is made on each call; nothing is kept between calls.
        return build(context, new OkHttpClient());
    }

    /**
     * Also sends the token in the Authorization header of every request.
     */
    public static Retrofit getAppApiTokenService(Context context, final String token) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // With a null token the request goes out unchanged, without the header.
                if (token != null) {
                    // header replaces any Authorization value already on the request.
                    request = request.newBuilder().header("Authorization", token).build();
                }
                return chain.proceed(request);
            }
        }).build();
        return build(context, client);
    }

    private static Retrofit build(Context context, OkHttpClient client) {
        String server = DataModel.getData(context, Constants.SERVER);
        // The stored setting wins over the resource, which is how the tests point the app at their
        // local server.
        if (server == null) {
            server = context.getString(R.string.server_url);
        }
        final Handler mainThread = new Handler(Looper.getMainLooper());
        // Retrofit requires a base URL ending in a slash, so relative paths like "farmer/add" are
        // appended to it.
        return new Retrofit.Builder()
                .baseUrl(server)
                .client(client)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Callbacks are posted to the main looper so they can touch views. The
                        // tests make them run by idling that looper.
                        mainThread.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
