/*
 * Builds the app-wide networking graph for the singleton component. getRetrofitInstance builds an
 * OkHttp client whose call, read and write phases each time out after 60 seconds, and a Retrofit
 * that converts JSON with Gson. getRetrofitServiceInstance turns that Retrofit into the
 * RetroServiceInterface implementation, and getContext exposes the application Context as a plain
 * Context binding. Because all three are @Singleton, every injection shares the same client,
 * service and context.
 */
package net.torsarel.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import net.torsarel.network.RetroServiceInterface
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * Retrofit requires the base URL to end with "/" so relative endpoint paths resolve under
     * api/. The system property "api.baseUrl" points the app at another server.
     */
    val baseUrl="https://sapi.service.example/index.php/api/"

    @Provides
    @Singleton
    fun getRetrofitInstance(): Retrofit {
        val interceptor=HttpLoggingInterceptor()
        // At level NONE the interceptor logs nothing; raising this level turns on HTTP logging for
        // every call.
        interceptor.level = HttpLoggingInterceptor.Level.NONE
        val client=OkHttpClient.Builder().addInterceptor(interceptor)
            .callTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
            .build()
        return Retrofit.Builder().baseUrl(System.getProperty("api.baseUrl", baseUrl))
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
    }
    @Singleton
    @Provides
    fun getRetrofitServiceInstance(retrofit: Retrofit):RetroServiceInterface{
        return retrofit.create(RetroServiceInterface::class.java)
    }
    @Singleton
    @Provides
    fun getContext(@ApplicationContext context: Context):Context{
        return context
    }
    /**
     * In milliseconds, so 60000 ms is 60 s. callTimeout bounds the whole call, while the read and
     * write timeouts bound each single I/O wait.
     */
    const val TIMEOUT = 60000L
}
