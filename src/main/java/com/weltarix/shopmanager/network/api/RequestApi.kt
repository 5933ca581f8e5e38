/*
 * Defines the Retrofit contract for the business backend. Each method is a POST to a path under
 * businessApp that sends one params bean as the request body and returns an RxJava Observable of
 * its result bean. The calls cover login and version checks, store and brand lists, visitor and
 * snapshot records, trace records, clerk and store reports, and account changes. NormalResult is
 * the reply for writes such as logout, batchTrace, trace edits and snap-type changes, and also for
 * the snapIsFollow check; queries decode into their own result types.
 */
package com.weltarix.shopmanager.network.api

import com.weltarix.shopmanager.bean.AddTraceInfoParams
import com.weltarix.shopmanager.bean.AppVersionParams
import com.weltarix.shopmanager.bean.AppVersionResult
import com.weltarix.shopmanager.bean.AreaListResult
import com.weltarix.shopmanager.bean.BatchTraceParams
import com.weltarix.shopmanager.bean.BrandTagListResult
import com.weltarix.shopmanager.bean.CategoryListCountParams
import com.weltarix.shopmanager.bean.CategoryListCountResult
import com.weltarix.shopmanager.bean.ChangeAreaParams
import com.weltarix.shopmanager.bean.ChangeAreaResult
import com.weltarix.shopmanager.bean.CheckPersonParams
import com.weltarix.shopmanager.bean.CheckPersonResult
import com.weltarix.shopmanager.bean.ClerkReportListParams
import com.weltarix.shopmanager.bean.ClerkReportListResult
import com.weltarix.shopmanager.bean.FaceImageListParams
import com.weltarix.shopmanager.bean.FaceImageListResult
import com.weltarix.shopmanager.bean.LoginParams
import com.weltarix.shopmanager.bean.LoginResult
import com.weltarix.shopmanager.bean.MarkSnapTypeParams
import com.weltarix.shopmanager.bean.MaxCountParams
import com.weltarix.shopmanager.bean.MaxCountResult
import com.weltarix.shopmanager.bean.ModifyPhoneParams
import com.weltarix.shopmanager.bean.ModifyPhoneResult
import com.weltarix.shopmanager.bean.ModifyTraceInfoParams
import com.weltarix.shopmanager.bean.ModifyUserInfoParams
import com.weltarix.shopmanager.bean.ModifyUserInfoResult
import com.weltarix.shopmanager.bean.ModifyVisitorParams
import com.weltarix.shopmanager.bean.MyVisitorListParams
import com.weltarix.shopmanager.bean.MyVisitorListResult
import com.weltarix.shopmanager.bean.NormalResult
import com.weltarix.shopmanager.bean.PersonTradeRatioParams
import com.weltarix.shopmanager.bean.PersonTradeRatioResult
import com.weltarix.shopmanager.bean.PersonTradeTrendParams
import com.weltarix.shopmanager.bean.PersonTradeTrendResult
import com.weltarix.shopmanager.bean.ResetPwdParams
import com.weltarix.shopmanager.bean.ResetPwdResult
import com.weltarix.shopmanager.bean.SaveFirstTraceInfoParams
import com.weltarix.shopmanager.bean.SnapCountParams
import com.weltarix.shopmanager.bean.SnapCountResult
import com.weltarix.shopmanager.bean.SnapDetailParams
import com.weltarix.shopmanager.bean.SnapDetailResult
import com.weltarix.shopmanager.bean.SnapListParams
import com.weltarix.shopmanager.bean.SnapListResult
import com.weltarix.shopmanager.bean.StoreTradeListParams
import com.weltarix.shopmanager.bean.StoreTradeListResult
import com.weltarix.shopmanager.bean.StoreTradeRatioParams
import com.weltarix.shopmanager.bean.StoreTradeRatioResult
import com.weltarix.shopmanager.bean.StoreTradeTrendParams
import com.weltarix.shopmanager.bean.StoreTradeTrendResult
import com.weltarix.shopmanager.bean.TokenParams
import com.weltarix.shopmanager.bean.TraceRecordParams
import com.weltarix.shopmanager.bean.TraceRecordResult
import com.weltarix.shopmanager.bean.UpdateSnapTypesParams
import com.weltarix.shopmanager.bean.VisitorIntentCountParams
import com.weltarix.shopmanager.bean.VisitorIntentCountResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Every method except logout and appVersion fixes Content-Type to UTF-8 JSON; those two leave it
 * to the converter that builds the body. Some request beans are shared: TokenParams drives logout,
 * storeList, brandTagList and brandList, and storeList and brandList both decode into
 * AreaListResult. MyVisitorListParams feeds myVisitorList and snapPersonList, SnapDetailParams
 * feeds snapIsFollow and snapDataDetail, MarkSnapTypeParams feeds markSnapType and resumeSnapType,
 * and MaxCountParams feeds both max-count calls. Only the maxClerkCount path starts with a slash,
 * so Retrofit resolves it from the host root rather than under the base URL's path.
 */
interface RequestApi {

    /** 登录 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/user/login")
    fun login(@Body loginParams: LoginParams): Observable<LoginResult>

    /** 退出登录 */
    @POST("businessApp/user/logout")
    fun logout(@Body tokenParams: TokenParams): Observable<NormalResult>

    /** 检查app版本 */
    @POST("businessApp/user/updateVersion")
    fun appVersion(@Body params: AppVersionParams): Observable<AppVersionResult>

    /* 店铺信息 */

    /** 获取店铺下拉列表 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/area/storeList")
    fun storeList(@Body params: TokenParams): Observable<AreaListResult>

    /** 获取品牌标签列表 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/area/brandTagList")
    fun brandTagList(@Body params: TokenParams): Observable<BrandTagListResult>


    /* 品牌信息 */

    /** 品牌下拉列表 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/area/brandList")
    fun brandList(@Body params: TokenParams): Observable<AreaListResult>

    /** 品牌热度趋势--品牌分类统计 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/report/brandListCount")
    fun categoryListCount(@Body params: CategoryListCountParams): Observable<CategoryListCountResult>


    /** 访客意向度--人群占比 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/report/customerIntentCount")
    fun customerIntentCount(@Body params: VisitorIntentCountParams): Observable<VisitorIntentCountResult>

    /** 营业员最大值 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/businessApp/report/maxClerkCount")
    fun maxClerkCount(@Body params: MaxCountParams): Observable<MaxCountResult>

    /** 店铺最大值 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/report/maxStoreCount")
    fun maxStoreCount(@Body params: MaxCountParams): Observable<MaxCountResult>

    /* 营业员相关 */

    /** 查询营业员列表 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/report/clerkTradeList")
    fun clerkTradeList(@Body params: ClerkReportListParams): Observable<ClerkReportListResult>

    /** 营业员添加相关人员 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/snap/saveRelatePerson")
    fun batchTrace(@Body params: BatchTraceParams): Observable<NormalResult>

    /* 用户相关 */

    /** 重置密码 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/user/modifyPassword")
    fun resetPassword(@Body params: ResetPwdParams): Observable<ResetPwdResult>

    /** 修改手机号码 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/user/modifyPhone")
    fun modifyPhone(@Body params: ModifyPhoneParams): Observable<ModifyPhoneResult>

    /** 修改用户信息 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/user/modifyUserInfo")
    fun modifyUserInfo(@Body params: ModifyUserInfoParams): Observable<ModifyUserInfoResult>

    /** 门店换区 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/user/changeArea")
    fun changeArea(@Body params: ChangeAreaParams): Observable<ChangeAreaResult>

    /* 人员历史数据相关 */
    /** 目标人员校验*/
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/snap/checkPersonExist")
    fun checkPerson(@Body params: CheckPersonParams): Observable<CheckPersonResult>

    /** 查询访客列表*/
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/snap/personInfoList")
    fun myVisitorList(@Body params: MyVisitorListParams): Observable<MyVisitorListResult>

    /** 标记抓拍类型*/
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/snap/markSnapType")
    fun markSnapType(@Body params: MarkSnapTypeParams): Observable<NormalResult>

    /** 修改访客信息*/
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/snap/modifyPersonInfo")
    fun modifyVisitorInfo(@Body params: ModifyVisitorParams): Observable<NormalResult>

    /** 抓拍人员列表*/
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/snap/snapPersonList")
    fun snapPersonList(@Body params: MyVisitorListParams): Observable<MyVisitorListResult>

    /* 历史数据抓拍相关 */

    /** 人脸图片列表*/
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/snap/faceImageList")
    fun faceImageList(@Body params: FaceImageListParams): Observable<FaceImageListResult>

    /** 查询轨迹记录*/
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/snap/traceInfoList")
    fun traceRecordList(@Body params: TraceRecordParams): Observable<TraceRecordResult>

    /** 查询是否关注轨迹*/
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/snap/snapIsFollow")
    fun snapIsFollow(@Body params: SnapDetailParams): Observable<NormalResult>

    /** 添加轨迹*/
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/snap/addTraceInfo")
    fun addTraceInfo(@Body params: AddTraceInfoParams): Observable<NormalResult>

    /** 修改轨迹*/
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/snap/modifyTraceInfo")
    fun modifyTraceInfo(@Body params: ModifyTraceInfoParams): Observable<NormalResult>


    /* 抓拍数据 */

    /** 抓拍查询列表 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/snap/snapDataList")
    fun snapDataList(@Body params: SnapListParams): Observable<SnapListResult>

    /** 抓拍数据统计 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/snap/snapDataCount")
    fun snapDataCount(@Body params: SnapCountParams): Observable<SnapCountResult>

    /** 抓拍查询抓拍数据 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/snap/snapDatainfo")
    fun snapDataDetail(@Body params: SnapDetailParams): Observable<SnapDetailResult>

    /** 批量设置抓拍类型 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/snap/batchSnapType")
    fun batchSnapType(@Body params: UpdateSnapTypesParams): Observable<NormalResult>

    /** 恢复抓拍类型 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/snap/resumeSnapType")
    fun resumeSnapType(@Body params: MarkSnapTypeParams): Observable<NormalResult>

    /** 保存首次轨迹信息 */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/snap/savePersonTraceInfo")
    fun saveFirstTraceInfo(@Body params: SaveFirstTraceInfoParams): Observable<NormalResult>

    /* 营业员趋势 */
    /** 营业员趋势*/
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/report/personTradeTrend")
    fun personTradeTrend(@Body params: PersonTradeTrendParams): Observable<PersonTradeTrendResult>

    /** 营业员趋势占比*/
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/report/personTradeRatio")
    fun personTradeRatio(@Body params: PersonTradeRatioParams): Observable<PersonTradeRatioResult>

    /* 门店趋势 */
    /** 门店商圈趋势*/
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/report/storeTradeTrend")
    fun storeTradeTrend(@Body params: StoreTradeTrendParams): Observable<StoreTradeTrendResult>

    /** 门店统计列表*/
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/report/storeTradeList")
    fun storeTradeList(@Body params: StoreTradeListParams): Observable<StoreTradeListResult>


    /** 门店占比统计--图表*/
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("businessApp/report/storeTradeRatio")
    fun storeTradeRatio(@Body params: StoreTradeRatioParams): Observable<StoreTradeRatioResult>
}
