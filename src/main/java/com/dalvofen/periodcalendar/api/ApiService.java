/*
 * Declares the backend endpoints as a Retrofit interface. Api.getApiService creates the
 * implementation, and each method returns a Call that the caller runs with enqueue or execute. In
 * form-encoded methods each parameter becomes a field under its annotated name, @Query values go
 * into the URL, and @Body objects are serialized through Api's Gson. No method takes a token
 * parameter. The Authorization header comes only from Api's interceptor, so calls made before a
 * token is stored go without it.
 */
package com.dalvofen.periodcalendar.api;

import com.dalvofen.periodcalendar.model.AppUser;
import com.dalvofen.periodcalendar.model.AuthModel;
import com.dalvofen.periodcalendar.model.AuthToken;
import com.dalvofen.periodcalendar.model.BatchStar;
import com.dalvofen.periodcalendar.model.Day;
import com.dalvofen.periodcalendar.model.NewsItem;
import com.dalvofen.periodcalendar.model.ParentConfirmRequestModel;
import com.dalvofen.periodcalendar.model.PeriodStatus;
import com.dalvofen.periodcalendar.model.Product;
import com.dalvofen.periodcalendar.model.UpdateCalendarRequest;
import com.dalvofen.periodcalendar.model.config.AppConfigResponse;
import com.dalvofen.periodcalendar.model.test.HistoryTestResponse;
import com.dalvofen.periodcalendar.model.test.TestResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's REST calls. E-mails and passwords travel encrypted by CryptoUtil.
 */
public interface ApiService {

    /**
     * Login, user registration and guest registration all send the same four device fields: udid,
     * platform, model and OS version.
     */
    @FormUrlEncoded
    @POST("user/auth")
    Call<AuthModel> auth(@Field("email") String email, @Field("password") String password,
                         @Field("device_udid") String deviceUdid, @Field("platform") String platform,
                         @Field("model") String model, @Field("os_version") String osVersion);

    /**
     * Registration sends the cycle setup together with the account. Cycle and period lengths are
     * ints, while the date-named fields are plain Strings that the caller must format.
     */
    @FormUrlEncoded
    @POST("user/registration")
    Call<AuthModel> registrationUser(@Field("first_name") String firstName, @Field("last_name") String lastName,
                                     @Field("email") String email, @Field("password") String password,
                                     @Field("avg_cycle_duration") int cycleDuration,
                                     @Field("firstday_lastcycle") String firstDayLastCycle,
                                     @Field("avg_period_duration") int periodDuration,
                                     @Field("current_date") String currentDate, @Field("birthday") String birthday,
                                     @Field("promo_code") String promoCode, @Field("created_at") String createdAt,
                                     @Field("device_udid") String deviceUdid, @Field("platform") String platform,
                                     @Field("model") String model, @Field("os_version") String osVersion);

    /**
     * Besides the device fields, guest registration sends only a birthday and a promo code.
     */
    @FormUrlEncoded
    @POST("user/registration-guest")
    Call<AuthModel> registrationGuest(@Field("birthday") String birthday, @Field("promo_code") String promoCode,
                                      @Field("device_udid") String deviceUdid, @Field("platform") String platform,
                                      @Field("model") String model, @Field("os_version") String osVersion);

    @FormUrlEncoded
    @POST("user/confirm-email")
    Call<Void> confirmEmail(@Field("code") String code);

    /**
     * Takes no parameters, so the request carries only what the interceptor adds.
     */
    @POST("user/resend-code")
    Call<Void> resendCode();

    @GET("user/profile")
    Call<AppUser> getProfile();

    @FormUrlEncoded
    @POST("user/update")
    Call<Void> userUpdate(@Field("first_name") String firstName, @Field("last_name") String lastName,
                          @Field("avg_cycle_duration") Integer cycleDuration,
                          @Field("avg_period_duration") Integer periodDuration);

    @FormUrlEncoded
    @POST("user/restore-password")
    Call<Void> restorePwd(@Field("email") String email, @Field("birthday") String birthday);

    @FormUrlEncoded
    @POST("user/change-email")
    Call<Void> changeEmail(@Field("email") String newEmail, @Field("password") String password);

    /**
     * Unlike the other account changes, this call returns a body, an AuthToken.
     */
    @FormUrlEncoded
    @POST("user/change-password")
    Call<AuthToken> changePwd(@Field("old_password") String oldPassword, @Field("new_password") String newPassword);

    /**
     * Like resendCode and deleteAccountData, this sends no fields and returns no body.
     */
    @POST("user/prolong-token")
    Call<Void> prolongToken();

    @POST("user/delete")
    Call<Void> deleteAccountData();

    /**
     * ParentApprovalFragment reads the returned email and the isConfirmed value from the response
     * model.
     */
    @FormUrlEncoded
    @POST("user/parent-confirm")
    Call<ParentConfirmRequestModel> parentConfirm(@Field("email") String userEmail, @Field("first_name") String firstName,
                                                  @Field("last_name") String lastName,
                                                  @Field("email_parent") String parentEmail, @Field("lang") String lang);

    /**
     * Returns the same model as parentConfirm but sends only the email.
     */
    @FormUrlEncoded
    @POST("user/check-parent-confirm")
    Call<ParentConfirmRequestModel> checkParentConfirm(@Field("email") String email);

    /**
     * version and language both go into the query string.
     */
    @GET("config")
    Call<AppConfigResponse> getConfig(@Query("version") int version, @Query("language") String language);

    /**
     * Two overloads share this path. This one sends no query, and the next adds session_id.
     */
    @GET("calendar")
    Call<List<Day>> loadCalendar();

    @GET("calendar")
    Call<List<Day>> loadCalendar(@Query("session_id") String sessionId);

    /**
     * The request object is sent as a JSON body, and any Day values inside it pass through
     * DaySerializer.
     */
    @POST("calendar/update")
    Call<Void> updateDays(@Body UpdateCalendarRequest request);

    @GET("calendar/status")
    Call<PeriodStatus> getStatus();

    @FormUrlEncoded
    @POST("calendar/start")
    Call<Void> startPeriod(@Field("comment") String comment);

    @FormUrlEncoded
    @POST("calendar/finish")
    Call<Void> finishPeriod(@Field("comment") String comment);

    /**
     * Two overloads post to calendar/reset. This one also sends firstday_lastcycle, and the next
     * sends only the two durations.
     */
    @FormUrlEncoded
    @POST("calendar/reset")
    Call<Void> resetCalendar(@Field("avg_period_duration") int periodDuration,
                             @Field("avg_cycle_duration") int cycleDuration,
                             @Field("firstday_lastcycle") String firstDayLastCycle);

    @FormUrlEncoded
    @POST("calendar/reset")
    Call<Void> resetCalendar(@Field("avg_period_duration") int periodDuration,
                             @Field("avg_cycle_duration") int cycleDuration);

    /**
     * category_ids is a single String, so several ids have to be passed already joined. page and
     * active are plain ints and are always sent.
     */
    @GET("news")
    Call<List<NewsItem>> getNewsList(@Query("category_ids") String categoryIds, @Query("page") int page,
                                     @Query("active") int active, @Query("language") String language);

    @GET("products")
    Call<List<Product>> getProducts(@Query("category_ids") String categoryIds, @Query("language") String language,
                                    @Query("starred") Integer starred);

    /**
     * The BatchStar object is serialized as the JSON request body.
     */
    @POST("products/star")
    Call<Void> sendBatchStar(@Body BatchStar batch);

    @GET("tests/history")
    Call<List<HistoryTestResponse>> getHistoryTest(@Query("language") String language, @Query("alias") String alias);

    /**
     * The list is sent as a JSON array body.
     */
    @POST("tests/result")
    Call<Void> sendTestResult(@Body List<TestResult> results);

    /**
     * Two feedback endpoints follow. The guest one adds an email field to the category and text.
     */
    @FormUrlEncoded
    @POST("feedback")
    Call<Void> createFeedback(@Field("category_id") int categoryId, @Field("text") String text);

    @FormUrlEncoded
    @POST("feedback/guest")
    Call<Void> createUnauthorizedFeedback(@Field("category_id") int categoryId, @Field("email") String email,
                                          @Field("text") String text);
}
