/*
 * Builds Retrofit service proxies against Constants.SERVER_URL with Gson conversion and RxJava
 * call adaptation. The Rx adapter is wrapped so every Observable it returns subscribes on the io
 * scheduler. Each createService call builds a new Retrofit and OkHttpClient; nothing is cached
 * between calls.
 */
package cn.com.sellalor.canceraide.net;

import com.squareup.okhttp.OkHttpClient;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import cn.com.sellalor.canceraide.constant.Constants;
import retrofit.Call;
import retrofit.CallAdapter;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Retrofit服务生成器
 */
public class ServiceGenerator {

    /**
     * The trailing slash is added because Retrofit resolves relative endpoint paths against the
     * base URL.
     */
    private static final String BASE_URL = Constants.SERVER_URL + "/";

    private ServiceGenerator() {
    }

    /**
     * A caller that creates services repeatedly gets a separate OkHttpClient each time.
     */
    public static <S> S createService(Class<S> service) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new IoCallAdapterFactory(RxJavaCallAdapterFactory.create()))
                .build();
        return retrofit.create(service);
    }

    /**
     * 包装RxJavaCallAdapterFactory, 使网络请求在io线程执行(beta2的Rx适配器在订阅线程执行)
     */
    private static class IoCallAdapterFactory implements CallAdapter.Factory {
        private final CallAdapter.Factory delegate;

        IoCallAdapterFactory(CallAdapter.Factory delegate) {
            this.delegate = delegate;
        }

        @Override
        public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // A null from the delegate means it cannot adapt this return type; returning null lets
            // Retrofit try the next factory.
            final CallAdapter<?> adapter = delegate.get(returnType, annotations, retrofit);
            if (adapter == null) {
                return null;
            }
            return new CallAdapter<Object>() {
                @Override
                public Type responseType() {
                    return adapter.responseType();
                }

                @Override
                public <R> Object adapt(Call<R> call) {
                    // Only Observable results are changed: subscribeOn(io) moves the request off
                    // the subscribing thread, but results also arrive on io unless the caller adds
                    // observeOn.
                    Object result = adapter.adapt(call);
                    if (result instanceof Observable) {
                        return ((Observable<?>) result).subscribeOn(Schedulers.io());
                    }
                    return result;
                }
            };
        }
    }
}
