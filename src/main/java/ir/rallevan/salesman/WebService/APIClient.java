package ir.rallevan.salesman.WebService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ir.rallevan.salesman.mtools.SettingDB;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for APIInterface on the server address in the "api" setting.
 */
public class APIClient {

    public static Retrofit GetClient(Context context) {
        String api = new SettingDB(context).GetSetting("api");
        // Retrofit needs a base URL that ends with "/".
        if (!api.endsWith("/"))
            api += "/";
        return new Retrofit.Builder()
                .baseUrl(api)
                .addConverterFactory(GsonConverterFactory.create())
                // Answers are handled on the main thread, as the callers touch their views.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
