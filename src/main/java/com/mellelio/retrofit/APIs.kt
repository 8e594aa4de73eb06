/*
 * Declares the suspend Retrofit endpoints the app calls, covering login, OTP and password reset,
 * signup, profile, exams and reports, study material, jobs and device or location updates.
 * NetworkClient turns this interface into a live implementation with Retrofit.create, so every
 * call first passes the connectivity check and then the logger. Authenticated calls take their
 * headers from the caller, either as a map or as one Authorization string. Typed results are
 * parsed by the converters registered in NetworkClient, while ResponseBody results are handed back
 * unparsed.
 */
package com.mellelio.retrofit

import com.mellelio.model.SignupDPBase
import com.mellelio.response.AccountSetup
import com.mellelio.response.CurrentAffairResponse
import com.mellelio.response.ExamResponse
import com.mellelio.response.FilterResponse
import com.mellelio.response.Image
import com.mellelio.response.InitHome
import com.mellelio.response.JobResponse
import com.mellelio.response.LoginSelect
import com.mellelio.response.LoginStart
import com.mellelio.response.Notes
import com.mellelio.response.OTP
import com.mellelio.response.PDFResponse
import com.mellelio.response.ReportResponse
import com.mellelio.response.ResetPasswordStart
import com.mellelio.response.Sector
import com.mellelio.response.StudentRegister
import com.mellelio.response.SubSector
import com.mellelio.response.SubmitPassword
import com.mellelio.response.TopicResponse
import com.mellelio.response.VerifyOTP
import com.mellelio.response.VersionCheck
import com.mellelio.response.VideoResponse
import com.mellelio.response.VideoResponseEquation
import com.mellelio.response.ViewReportResponse
import com.mellelio.response.temp.InstituteLogin

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path

/**
 * Every method returns retrofit2.Response, so an HTTP error status does not throw: callers must
 * check isSuccessful and treat body() as possibly null. Transport failures, including
 * NoConnectivityException, are thrown out of the suspend call instead.
 */
interface APIs {

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * that BASE_URL carries. The value is URL-encoded as one path segment, so a '/' in it is
     * escaped rather than splitting the path.
     */
    @GET("/get-institute-by-student-email/{usernameOrEmail}")
    suspend fun loginStart(@Path("usernameOrEmail") usernameOrEmail: String): Response<LoginStart>

    /**
     * Also root-relative because of the leading slash, unlike the relative paths below that
     * resolve against BASE_URL's path.
     */
    @GET("/app-student-login-otp-check/{usernameOrEmail}/{instituteId}")
    suspend fun loginCheck(@Path("usernameOrEmail") usernameOrEmail: String, @Path("instituteId") instituteId: String): Response<LoginSelect>

    /**
     * The map is serialized into a flat JSON object by the first converter that accepts it. No
     * keys are checked here, so their names must match what the server expects.
     */
    @POST("app-student-login")
    suspend fun submitPassword(@Body loginMap: HashMap<String, String>): Response<SubmitPassword>

    @POST("app-student-send-otp")
    suspend fun resetPasswordStart(@Body map: HashMap<String, String>): Response<ResetPasswordStart>

    @POST("app-student-otp-verify")
    suspend fun verifyOTP(@Body map: HashMap<String, String>): Response<VerifyOTP>

    @POST("app-student-change-pass")
    suspend fun resetPassword(@Body map: HashMap<String, String>): Response<OTP>

    @POST("app-institute-login")
    suspend fun instituteLogin(@Body loginMap: HashMap<String, String>): Response<InstituteLogin>

    /**
     * A raw ResponseBody is returned unparsed; the caller has to read it and close it so the
     * connection is released.
     */
    @POST("app-institute-signup")
    suspend fun instituteRegister(@Body studentMap: HashMap<String, String>): Response<ResponseBody>

    @POST("app-student-changes-dashboard-pass")
    suspend fun changePassword(@Body map: HashMap<String, String>): Response<OTP>

    @Multipart
    @POST("app-student-signup")
    suspend fun studentRegister(
        @PartMap studentMap: HashMap<String, RequestBody>
    ): Response<StudentRegister>

    @Multipart
    @POST("app-student-signup")
    suspend fun studentRegister(@Part file: MultipartBody.Part?, @PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>): Response<StudentRegister>


    @GET("app-student-all-pdf")
    suspend fun getBooks(): Response<ArrayList<PDFResponse>>

    @GET("app-student-all-video")
    suspend fun getVideos(): Response<ArrayList<VideoResponseEquation>>

    @POST("app-student-all-filter-video")
    suspend fun getVideosByFilter(@HeaderMap headers: HashMap<String, String>, @Body body: HashMap<String, String>): Response<ArrayList<VideoResponseEquation>>

    @POST("app-student-all-filter-pdf")
    suspend fun getBooksByFilter(@HeaderMap headers: HashMap<String, String>, @Body body: HashMap<String, String>): Response<ArrayList<PDFResponse>>

    @GET("app-student-all-filter")
    suspend fun getFilter(): Response<FilterResponse>

    @GET("app-singup-list")
    suspend fun getDPOptions(): Response<SignupDPBase>

    /**
     * Sent as a POST that carries only headers and no body.
     */
    @POST("app-student-home-data")
    suspend fun initHome(@HeaderMap token: Map<String, String>): Response<InitHome>

    @GET("app-student-last-five-exam")
    suspend fun getLastFiveExams(@HeaderMap token: Map<String, String>): Response<ResponseBody>

    /**
     * The Int index is turned into its string form for the path segment.
     */
    @GET("app-student-exams/{index}")
    suspend fun getStudentExam(@HeaderMap token: Map<String, String>, @Path("index") index: Int): Response<ExamResponse>

    @GET("app-student-result/{index}")
    suspend fun getStudentReports(@HeaderMap token: Map<String, String>, @Path("index") index: Int): Response<ReportResponse>

    @POST("app-student-result-data/{id}")
    suspend fun viewResult(@HeaderMap map: HashMap<String, String>, @Path("id") id: String): Response<ViewReportResponse>

    /**
     * The four values fill the path in the order shown, and each is encoded separately as its own
     * segment.
     */
    @GET("app-student-subject-report/{resutl_id}/{subject_id}/{sub_total_mark}/{total_subject_question}")
    suspend fun getSubjectWiseData(@HeaderMap token: Map<String, String>, @Path("resutl_id") resutl_id: String, @Path("subject_id") subject_id: String, @Path("sub_total_mark") sub_total_mark: String, @Path("total_subject_question") total_subject_question: String): Response<ResponseBody>

    @GET("app-student-report-section-analysis-subject/{resutl_id}")
    suspend fun getSubjectAnalysis(@HeaderMap token: Map<String, String>, @Path("resutl_id") resutl_id: String): Response<ResponseBody>

    @GET("app-student-report-section-analysis-overall/{resutl_id}")
    suspend fun getOverAllAnalysis(@HeaderMap token: Map<String, String>, @Path("resutl_id") resutl_id: String): Response<ResponseBody>

    @GET("app-student-answer-sheet-report-section/{resutl_id}/{exam_id}")
    suspend fun getAnswerSheet(@HeaderMap token: Map<String, String>, @Path("resutl_id") resutl_id: String, @Path("exam_id") exam_id: String): Response<ResponseBody>

    @GET("app-student-exam-all-question/{resutl_id}")
    suspend fun getExamList(@HeaderMap token: Map<String, String>, @Path("resutl_id") resutl_id: String): Response<ResponseBody>

    /**
     * The Authorization string is sent exactly as given, so any scheme prefix must already be part
     * of it. This overload requires a file, and the one below sends only the text parts.
     */
    @Multipart
    @POST("app-student-profile-update")
    suspend fun updateProfile(@Header("Authorization") authorization: String, @Part file: MultipartBody.Part, @PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>): Response<InitHome>

    @Multipart
    @POST("app-student-profile-update")
    suspend fun updateProfile(@Header("Authorization") authorization: String, @PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>): Response<InitHome>

    /**
     * Root-relative like loginStart, and a POST that carries no body, with both ids taken only
     * from the path.
     */
    @POST("/student/attemptedUpdateForApi/{assignId}/{studentId}")
    suspend fun initExam(@Path("assignId") assignId: String, @Path("studentId") studentId: String): Response<ResponseBody>

    @GET("app-student-sector")
    suspend fun getSectors(@HeaderMap headers: HashMap<String, String>): Response<Sector>

    @POST("app-device-token-update")
    suspend fun updateDeviceToken(@HeaderMap headers: HashMap<String, String>, @Body body: HashMap<String, String>): Response<ResponseBody>

    @GET("app-version-check")
    suspend fun checkUpdate(): Response<VersionCheck>

    @GET("app-student-logout")
    suspend fun logoutUserRequest(@HeaderMap token: Map<String, String>): Response<ResponseBody>

    @POST("app-student-sector-sub")
    suspend fun getSubSectors(@HeaderMap headers: HashMap<String, String>, @Body body: HashMap<String, String>): Response<SubSector>

    @GET("app-student-government-jobs")
    suspend fun getJobs(@HeaderMap token: Map<String, String>): Response<JobResponse>

    @POST("app-student-notes-topics")
    suspend fun getNotes(@HeaderMap headers: HashMap<String, String>, @Body body: HashMap<String, String>): Response<Notes>

    @POST("app-student-notes-question")
    suspend fun getImages(@HeaderMap headers: HashMap<String, String>, @Body body: HashMap<String, String>): Response<Image>

    /**
     * Kotlin tells this apart from the no-argument getVideos by its parameters; the two overloads
     * call different endpoints with different methods and return types.
     */
    @POST("app-student-videos")
    suspend fun getVideos(@HeaderMap headers: HashMap<String, String>): Response<VideoResponse>

    @GET("app-student-all-sub-video")
    suspend fun getSubjectVideos(@HeaderMap headers: HashMap<String, String>): Response<FilterResponse>

    @POST("app-student-subject-topic")
    suspend fun getTopics(@Body body: HashMap<String, String>): Response<TopicResponse>

    @GET("app-student-all-sub-pdf")
    suspend fun getSubjectPDFList(@HeaderMap headers: HashMap<String, String>): Response<FilterResponse>

    /**
     * Subject and topic names are encoded as single path segments, so spaces or slashes in them do
     * not change the route.
     */
    @GET("app-student-all-sub-video/{subject_name}")
    suspend fun getVideoTopicSubjectWise(@HeaderMap headers: HashMap<String, String>, @Path("subject_name") subject_name: String): Response<FilterResponse>

    @GET("app-student-all-sub-video/{subject_name}/{topic_name}")
    suspend fun getVideoSubTopicSubjectWise(@HeaderMap headers: HashMap<String, String>, @Path("subject_name") subject_name: String, @Path("topic_name") topic_name: String): Response<FilterResponse>

    @GET("app-student-all-sub-pdf/{subject_name}")
    suspend fun getPDFTopicSubjectWise(@HeaderMap headers: HashMap<String, String>, @Path("subject_name") subject_name: String): Response<FilterResponse>

    @GET("app-student-all-sub-pdf/{subject_name}/{topic_name}")
    suspend fun getPDFSubTopicSubjectWise(@HeaderMap headers: HashMap<String, String>, @Path("subject_name") subject_name: String, @Path("topic_name") topic_name: String): Response<FilterResponse>

    /**
     * The Double values are serialized as JSON numbers, not strings, unlike the other body maps.
     */
    @POST("app-student-location")
    suspend fun updateLocation(@HeaderMap headers: HashMap<String, String>, @Body body: HashMap<String, Double>): Response<ResponseBody>

    @GET("app-student-current-affairs")
    suspend fun getCurrentAffairs(@HeaderMap token: Map<String, String>): Response<CurrentAffairResponse>


    /**
     * Sends no auth header, unlike updateProfile, which posts to a different endpoint.
     */
    @Multipart
    @POST("app-student-start-profile")
    suspend fun setupUserProfile(@Part file: MultipartBody.Part, @PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>): Response<AccountSetup>

    @Multipart
    @POST("app-student-start-profile")
    suspend fun setupUserProfile(@PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>): Response<AccountSetup>

    @Multipart
    @POST("app-student-profile-update")
    suspend fun setupProfile(@HeaderMap headers: HashMap<String, String>, @Part file: MultipartBody.Part?, @Part("firstName") firstName: RequestBody, @Part("lastName") lastName: RequestBody, @Part("password") password: RequestBody, @Part("cpassword") cpassword: RequestBody, @Part("address") address: RequestBody): Response<ResponseBody>


}
