/*
 * Funnels the app's server requests through one lazily created NLPIApi object whose public methods
 * each turn their arguments into a Retrofit Call from one of five inner service interfaces. Each
 * method then hands that Call, the class expected back and the caller's listener to
 * NetworkManager. LibraryService, UserInfoService and MissionService are built on NetworkManager's
 * main Retrofit, SpaceService on getRetrofitSpace and RecommendService on getRetrofitRecommend.
 * Most methods first show a progress dialog through DialogTools, then stamp the request with the
 * current time in whole seconds plus the string NetworkManager.getMacStr derives from that same
 * second, sent as the timestamp and mac fields. Replies are handed over in one of three ways:
 * addPostRequestToCommonObj with a single data class for a CommonResponse call, the
 * ToCommonArrayObj methods with an array class for a CommonArrayResponse call, or addPostRequest /
 * addGetRequest with the call's own response type.
 */
package com.soltavex.nlpi.network.api;

import android.app.Activity;
import android.util.Log;

import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.manager.UserInfoManager;
import com.soltavex.nlpi.module.AddFavoriteResponse;
import com.soltavex.nlpi.module.CommonArrayResponse;
import com.soltavex.nlpi.module.CommonResponse;
import com.soltavex.nlpi.module.NormalBoolResponse;
import com.soltavex.nlpi.module.NormalResponse;
import com.soltavex.nlpi.module.SendAppLogData;
import com.soltavex.nlpi.module.ar.ArPatternData;
import com.soltavex.nlpi.module.ar.GetWtcFeedback;
import com.soltavex.nlpi.module.beacon.BeaconResponse;
import com.soltavex.nlpi.module.beacon.SetBeaconBatteryResponse;
import com.soltavex.nlpi.module.book_fairs.Fair;
import com.soltavex.nlpi.module.booking.BookRecommendFeedback;
import com.soltavex.nlpi.module.booking.BookRecommendIrnResponse;
import com.soltavex.nlpi.module.booking.BookingBookStatusFeedback;
import com.soltavex.nlpi.module.booking.BookingCheckOutFeedback;
import com.soltavex.nlpi.module.booking.BookingRenewFeedback;
import com.soltavex.nlpi.module.booking.BookingReserveFeedback;
import com.soltavex.nlpi.module.booking.BookingReserveListFeedback;
import com.soltavex.nlpi.module.booking.BookingRetrievalListFeedback;
import com.soltavex.nlpi.module.booking.BookingUserStatusFeedback;
import com.soltavex.nlpi.module.booking.BookingWhiteListFeedback;
import com.soltavex.nlpi.module.booking.FindBookFeedback;
import com.soltavex.nlpi.module.booking.SearchByWk9BarcodeFeedback;
import com.soltavex.nlpi.module.geo_fence.GeoFenceResponse;
import com.soltavex.nlpi.module.guide.ThemeGuide;
import com.soltavex.nlpi.module.hylib.CollectionData;
import com.soltavex.nlpi.module.hylib.HylibLoginData;
import com.soltavex.nlpi.module.hylib.OpenBoxData;
import com.soltavex.nlpi.module.library_info.AllLibrariesInfo;
import com.soltavex.nlpi.module.library_info.PavilionInfoFeedback;
import com.soltavex.nlpi.module.link.NLPILink;
import com.soltavex.nlpi.module.mission.BingoData;
import com.soltavex.nlpi.module.mission.MisCompleteData;
import com.soltavex.nlpi.module.mission.MisStatesData;
import com.soltavex.nlpi.module.mission.Mission;
import com.soltavex.nlpi.module.mission.NineGridCollectData;
import com.soltavex.nlpi.module.mission.NineGridData;
import com.soltavex.nlpi.module.mission.RewardCollectFeedback;
import com.soltavex.nlpi.module.mission.Rewards;
import com.soltavex.nlpi.module.notification.AnnounceFeedback;
import com.soltavex.nlpi.module.search.SearchByBarcodeResult;
import com.soltavex.nlpi.module.search.SearchResultData;
import com.soltavex.nlpi.module.shelf.LightOpenData;
import com.soltavex.nlpi.module.shelf.ShelfData;
import com.soltavex.nlpi.module.space.AvailableCountData;
import com.soltavex.nlpi.module.space.BookingData;
import com.soltavex.nlpi.module.space.BookingParticipants;
import com.soltavex.nlpi.module.space.BookingResult;
import com.soltavex.nlpi.module.space.BookingUserInfo;
import com.soltavex.nlpi.module.space.DeviceAutoResponse;
import com.soltavex.nlpi.module.space.DispenserResult;
import com.soltavex.nlpi.module.space.ErrorListData;
import com.soltavex.nlpi.module.space.OpeningHours;
import com.soltavex.nlpi.module.space.ResourceBooking;
import com.soltavex.nlpi.module.space.ResourceCategory;
import com.soltavex.nlpi.module.space.RoomDeviceListData;
import com.soltavex.nlpi.module.space.RoomOnlineData;
import com.soltavex.nlpi.module.space.RoomRegisterData;
import com.soltavex.nlpi.module.space.SpaceCommonResponse;
import com.soltavex.nlpi.module.space.SuspensionResult;
import com.soltavex.nlpi.module.space.UncheckInTicketNos;
import com.soltavex.nlpi.module.space.UserAuthData;
import com.soltavex.nlpi.module.treasure.AddBookStudyData;
import com.soltavex.nlpi.module.treasure.GroupInfoResponse;
import com.soltavex.nlpi.module.treasure.GroupQrcodeResult;
import com.soltavex.nlpi.module.treasure.GroupRecommandData;
import com.soltavex.nlpi.module.treasure.MoodRecommendFeedback;
import com.soltavex.nlpi.module.treasure.RecordBookshelfData;
import com.soltavex.nlpi.module.treasure.SetMonsterResult;
import com.soltavex.nlpi.module.treasure.UpdateGroupData;
import com.soltavex.nlpi.module.treasure.UploadCoverData;
import com.soltavex.nlpi.module.treasure.UserBookStudyResult;
import com.soltavex.nlpi.module.treasure.UserReadBookData;
import com.soltavex.nlpi.module.treasure.UserStatusResult;
import com.soltavex.nlpi.module.user_info.CancelReserveData;
import com.soltavex.nlpi.module.user_info.CheckUserLoginData;
import com.soltavex.nlpi.module.user_info.LoginData;
import com.soltavex.nlpi.module.user_info.LogoutResponse;
import com.soltavex.nlpi.module.user_info.QrcodeLoginData;
import com.soltavex.nlpi.module.user_info.UserBlockResponse;
import com.soltavex.nlpi.module.user_info.UserLoginInfo;
import com.soltavex.nlpi.module.user_info.borrow.BorrowData;
import com.soltavex.nlpi.module.user_info.favorite.AddTagData;
import com.soltavex.nlpi.module.user_info.favorite.AddTagFeedback;
import com.soltavex.nlpi.module.user_info.favorite.CollectionListData;
import com.soltavex.nlpi.module.user_info.favorite.FavoriteData;
import com.soltavex.nlpi.module.user_info.favorite.RemoveTagData;
import com.soltavex.nlpi.module.user_info.favorite.TagInfoData;
import com.soltavex.nlpi.module.user_info.favorite.TagListData;
import com.soltavex.nlpi.module.user_info.hylib.TagData;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.NLPIText;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class NLPIApi {
    /**
     * Value of every platform field or query parameter sent from this class (search, mission,
     * checkout, hold, renew, recommend and app-log calls); nothing here reassigns it, so changing
     * the literal changes what all of those endpoints receive.
     */
    private static String platform = "android";
    /**
     * Raised to true by getPavilionInfo before its request is queued; no code in this class sets
     * it back to false, so after the first getPavilionInfo call it reads true from here on.
     */
    public static boolean getPavilionInfo = false;
    /**
     * Shared instance handed out by getInstance; null until the first call.
     */
    private static NLPIApi sNLPI_API;

    /**
     * Creates the object on the first call and returns that same object afterwards; NLPIApi has no
     * instance fields, so every caller gets the same wrapper and no request state is kept between
     * calls.
     */
    public static NLPIApi getInstance() {
        if (sNLPI_API == null) {
            sNLPI_API = new NLPIApi();
        }
        return sNLPI_API;
    }

    /**
     * Builds a fresh UserInfoService proxy from NetworkManager's main Retrofit on every call;
     * nothing is cached here, so whatever Retrofit NetworkManager returns at request time is the
     * one used.
     */
    private UserInfoService getUserInfoService() {
        return NetworkManager.getInstance().getRetrofit().create(UserInfoService.class);
    }

    /**
     * Same approach as getUserInfoService: a new LibraryService proxy per request on the main
     * Retrofit, so its relative paths resolve against that Retrofit's base URL.
     */
    private LibraryService getLibraryService() {
        return NetworkManager.getInstance().getRetrofit().create(LibraryService.class);
    }

    /**
     * SpaceService is the only interface built on getRetrofitSpace, so its rest/nlpi paths resolve
     * against the base URL that Retrofit holds, not the main one used by the library and user
     * calls.
     */
    private SpaceService getSpaceService() {
        return NetworkManager.getInstance().getRetrofitSpace().create(SpaceService.class);
    }

    /**
     * RecommendService uses getRetrofitRecommend; the recommendation methods below that call it
     * therefore reach a different Retrofit from the LibraryService wk9 calls.
     */
    private RecommendService getRecommendService() {
        return NetworkManager.getInstance().getRetrofitRecommend().create(RecommendService.class);
    }

    /**
     * MissionService shares the main Retrofit with LibraryService and UserInfoService; it is split
     * out only as a separate interface.
     */
    private MissionService getMissionService() {
        return NetworkManager.getInstance().getRetrofit().create(MissionService.class);
    }

    /**
     * Sends account, password, regID and the device id to api/login; the reply is a CommonResponse
     * handed over with LoginData.class, the type the listener is declared for.
     */
    public void nlpiLogin(Activity activity, String account, String password, String regID, final NetworkManager.NetworkManagerListener<LoginData> listener) {
        DialogTools.getInstance().showProgress(activity);
        // Seconds since the epoch, truncated by integer division: 12,345,678 ms becomes 12345. The
        // same variable feeds getMacStr and the timestamp field, so both always describe one
        // second; reading the clock twice could let them differ by one.
        long currentTimestamp = System.currentTimeMillis() / 1000;
        // The string from getMacStr is what goes in the mac field; the service parameter for it is
        // named token in several UserInfoService methods.
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        // The device id is looked up from NetworkManager for this activity, and the timestamp is
        // turned into decimal text with "" + because every field in the service is declared as
        // String.
        Call<CommonResponse> call = getUserInfoService().login(account, password, regID, NetworkManager.getInstance().getDeviceId(activity), "" + currentTimestamp,
                token);
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, LoginData.class, listener);
    }

    /**
     * Sends the account argument in the login_token field of api/logout together with the device
     * id and the timestamp pair; the service already returns LogoutResponse, so no Common wrapper
     * is used.
     */
    public void nlpiLogout(Activity activity, String account, final NetworkManager.NetworkManagerListener<LogoutResponse> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call call = getUserInfoService().logout(account, NetworkManager.getInstance().getDeviceId(activity), "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequest(activity, call, LogoutResponse.class, listener);
    }

    /**
     * Shorter form that sends an empty reg_id; it forwards to the five-argument checkLogin with ""
     * as regID.
     */
    public void checkLogin(Activity activity, String loginToken, final NetworkManager.NetworkManagerListener<CheckUserLoginData[]> listener) {
        checkLogin(activity, loginToken, "", listener);
    }

    /**
     * Checks a login token for this device at api/check_login; the array reply is handed over with
     * CheckUserLoginData[].class, so the listener always receives an array type even when only one
     * login matches.
     */
    public void checkLogin(Activity activity, String loginToken, String regID, final NetworkManager.NetworkManagerListener<CheckUserLoginData[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getUserInfoService().checkLogin(loginToken, NetworkManager.getInstance().getDeviceId(activity), regID, "" +
                currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, CheckUserLoginData[].class, listener);
    }

    /**
     * Posts the scanned code and account to nlpi_api/hyweb_qrcode_login on the main Retrofit with
     * the timestamp pair; qrcodeLoginSpace is the space-server counterpart that uses an authToken
     * header instead.
     */
    public void qrcodeLogin(Activity activity, String code, String account, final NetworkManager.NetworkManagerListener<QrcodeLoginData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call call = getUserInfoService().qrcodeLogin(code, account, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequest(activity, call, QrcodeLoginData.class, listener);
    }

    /**
     * Links a verification code to a member account on the space server; the type field is the
     * literal QRC here, and the only credential is the authToken header, with no timestamp or mac.
     */
    public void qrcodeLoginSpace(Activity activity, String code, String memberAccount, String authToken, final NetworkManager.NetworkManagerListener<QrcodeLoginData> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call call = getSpaceService().qrcodeLoginSpace(authToken, code, memberAccount, "QRC");
        NetworkManager.getInstance().addPostRequest(activity, call, QrcodeLoginData.class, listener);
    }

    /**
     * Asks the space server to authenticate a member account using the timestamp pair; unlike
     * every other SpaceService call it takes no authToken.
     */
    public void userAuth(Activity activity, String memberAccount, final NetworkManager.NetworkManagerListener<UserAuthData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call call = getSpaceService().userAuth(memberAccount, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequest(activity, call, UserAuthData.class, listener);
    }

    /**
     * Posts account and password to api/get_user_borrowed; the array reply is handed over as
     * BorrowData[].
     */
    public void getUserBorrowed(Activity activity, String account, String password, final NetworkManager.NetworkManagerListener<BorrowData[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getUserInfoService().getUserBorrowed(account, password, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, BorrowData[].class, listener);
    }

    /**
     * Same arguments and result type as getUserBorrowed, but the request goes to
     * api/get_user_borrowedV2.
     */
    public void getUserBorrowedV2(Activity activity, String account, String password, final NetworkManager.NetworkManagerListener<BorrowData[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getUserInfoService().getUserBorrowedV2(account, password, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", account + "\n" + currentTimestamp + "\n" + token + "\n");
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, BorrowData[].class, listener);
    }

    /**
     * Keyword search with the platform field; the results come back as an array handed over as
     * SearchResultData[].
     */
    public void searchByKeyword(Activity activity, String keyword, final NetworkManager.NetworkManagerListener<SearchResultData[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getLibraryService().searchByKeyword(keyword, platform, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, SearchResultData[].class, listener);
        Log.e("NLPI_LOG", "mac " + token);
        Log.e("NLPI_LOG", "currentTimestamp " + currentTimestamp);
    }

    /**
     * Same request shape as searchByKeyword, with the term sent in the author field of
     * api/search_by_author.
     */
    public void searchByAuthor(Activity activity, String author, final NetworkManager.NetworkManagerListener<SearchResultData[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getLibraryService().searchByAuthor(author, platform, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, SearchResultData[].class, listener);
    }

    /**
     * Unlike the keyword and author searches, this takes the login token and device id from the
     * caller rather than asking NetworkManager for the device id.
     */
    public void searchByISBN(Activity activity, String isbn, String loginToken, String deviceId, final NetworkManager.NetworkManagerListener<SearchResultData[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getLibraryService().searchByISBN(isbn, loginToken, deviceId, platform, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, SearchResultData[].class, listener);
    }

    /**
     * Looks up one record by IRN at api/search_by_irnV4, adding the stored user's encrypted
     * account and password when a user is logged in; the single result is handed over as
     * SearchResultData.
     */
    public void searchByIRN(Activity activity, String IRN, String loginToken, String deviceId, final NetworkManager.NetworkManagerListener<SearchResultData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        UserLoginInfo userInfo = UserInfoManager.getInstance().getUserInfo(activity);
        // With no stored user info both stay empty strings, so the lookup is still sent, just with
        // empty account and password fields.
        String account = "", password = "";
        if (userInfo != null) {
            account = userInfo.getAccountEncrypt();
            password = userInfo.getPasswordEncrypt();
        }
        Call<CommonResponse> call = getLibraryService().searchByIRN(IRN, account, password, loginToken, deviceId, platform, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        Log.e("NLPI_LOG", "irn " + IRN);
        Log.e("NLPI_LOG", "deviceId " + deviceId);
        Log.e("NLPI_LOG", "currentTimestamp " + currentTimestamp);
        Log.e("NLPI_LOG", "mac " + token);
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, SearchResultData.class, listener);
    }

    /**
     * Variant that takes account and password from the caller, posts to api/search_by_irnV2 and
     * shows no progress dialog of its own.
     */
    public void searchByIRNV2(Activity activity, String IRN, String account, String password, String loginToken,
            String deviceId, final NetworkManager.NetworkManagerListener<SearchResultData> listener) {

        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);

        Call<CommonResponse> call = getLibraryService().searchByIRNV2(IRN, account, password, loginToken, deviceId, platform,
                "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, SearchResultData.class, listener);
    }

    /**
     * Barcode lookup with login token and device id; the reply is a CommonResponse handed over
     * with SearchByBarcodeResult.class, a single object rather than an array.
     */
    public void searchByBarcode(Activity activity, String code, String loginToken, String deviceId, final NetworkManager.NetworkManagerListener<SearchByBarcodeResult> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getLibraryService().searchByBarcode(code, loginToken, deviceId, platform, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, SearchByBarcodeResult.class, listener);
    }

    /**
     * Posts only the barcode to nlpi_api/get_wk9_barcode: no timestamp, mac or platform is sent,
     * and the reply is already typed to SearchByWk9BarcodeFeedback.
     */
    public void searchByWk9Barcode(Activity activity, String barcode, final NetworkManager.NetworkManagerListener<SearchByWk9BarcodeFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<SearchByWk9BarcodeFeedback> call = getLibraryService().searchByWk9Barcode(barcode);
        NetworkManager.getInstance().addPostRequest(activity, call, SearchByWk9BarcodeFeedback.class, listener);
    }

    /**
     * Needs nothing but the timestamp pair; api/get_exh_list answers with an array handed over as
     * Fair[].
     */
    public void getBookFairsData(Activity activity, final NetworkManager.NetworkManagerListener<Fair[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Log.e("LOG", "currentTimestamp" + currentTimestamp);
        Log.e("LOG", "mac" + token);
        Call<CommonArrayResponse> call = getLibraryService().getBookFairsData("" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, Fair[].class, listener);
    }

    /**
     * Posts the timestamp pair to api/get_link; the array reply is handed over as NLPILink[].
     */
    public void getLinksData(Activity activity, final NetworkManager.NetworkManagerListener<NLPILink[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getLibraryService().getLinksData("" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, NLPILink[].class, listener);
    }

    /**
     * Reads api/get_info with only the timestamp pair; the reply is one object handed over as
     * AllLibrariesInfo.
     */
    public void getAllLibrariesHallInfo(Activity activity, final NetworkManager.NetworkManagerListener<AllLibrariesInfo> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getLibraryService().getLibrariesInfo("" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, AllLibrariesInfo.class, listener);
    }

    /**
     * Adds a record to favorites at api/favorite; irn, id, isbn and head pass through unchanged,
     * and the device id comes from NetworkManager rather than the caller.
     */
    public void addToFavorite(Activity activity, String irn, String id, String isbn, String head, String loginToken, final NetworkManager.NetworkManagerListener<AddFavoriteResponse> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call call = getUserInfoService().addToFavorite(irn, id, isbn, head, loginToken, NetworkManager.getInstance().getDeviceId(activity), ""
                + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequest(activity, call, AddFavoriteResponse.class, listener);
    }

    /**
     * Lists the favorites for a login token on this device; the array reply is handed over as
     * FavoriteData[].
     */
    public void getFavorite(Activity activity, String loginToken, final NetworkManager.NetworkManagerListener<FavoriteData[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getUserInfoService().getFavorite(loginToken, NetworkManager.getInstance().getDeviceId(activity), "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, FavoriteData[].class, listener);
    }

    /**
     * Posts a reader code to nlpi_api/hyweb_tag_list; the tags come back as an array handed over
     * as TagListData[].
     */
    public void getTagList(Activity activity, String readerCode, final NetworkManager.NetworkManagerListener<TagListData[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getUserInfoService().getTagList(readerCode, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, TagListData[].class, listener);
    }

    /**
     * Like getTagList, but narrowed to one category by cateID, sent in the cate_id field of
     * nlpi_api/hyweb_tag_info.
     */
    public void getTagInfo(Activity activity, String readerCode, String cateID, final NetworkManager.NetworkManagerListener<TagInfoData[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getUserInfoService().getTagInfo(readerCode, cateID, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, TagInfoData[].class, listener);
    }

    /**
     * Sets MainActivity.isGetCollectionList to true first, before the dialog and before the
     * request is built; nothing in this class clears it again.
     */
    public void getCollectionList(Activity activity, String account, String password, final NetworkManager.NetworkManagerListener<CollectionListData[]> listener) {
        MainActivity.isGetCollectionList = true;
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getUserInfoService().getCollectionList(account, password, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, CollectionListData[].class, listener);
    }

    /**
     * Sends username and password to nlpi_api/hyweb_user_block, where the password goes in a field
     * named passwd; the reply is already typed to UserBlockResponse.
     */
    public void getUserBlock(Activity activity, String username, String password, final NetworkManager.NetworkManagerListener<UserBlockResponse> listener) {
        Log.e("NLPI_LOG", "addTag username" + username);

        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<UserBlockResponse> call = getUserInfoService().getUserBlock(username, password, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequest(activity, call, UserBlockResponse.class, listener);
    }

    /**
     * Removes one IRN from the category cateID of a reader code via nlpi_api/hyweb_tag_remove; the
     * reply is handed over with AddTagData.class, the same type used when adding.
     */
    public void removeCollectionTag(Activity activity, String readerCode, String cateID, String IRN, final NetworkManager.NetworkManagerListener<AddTagData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getUserInfoService().removeCollectionTag(readerCode, cateID, IRN, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, AddTagData.class, listener);
    }

    /**
     * Adds an IRN to a category chosen by name, not by id, through nlpi_api/hyweb_tag_combind_add;
     * account, password and reader code all go along, and the reply is already AddTagFeedback.
     */
    public void addTag(Activity activity, String username, String password, String readerCode, String cateName, String IRN, final NetworkManager.NetworkManagerListener<AddTagFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);

        Log.e("NLPI_LOG", "addTag account" + username);
        Log.e("NLPI_LOG", "addTag readercode" + readerCode);
        Log.e("NLPI_LOG", "addTag cate" + cateName);
        Log.e("NLPI_LOG", "addTag irn" + IRN);

        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<AddTagFeedback> call = getUserInfoService().addTag(username, password, readerCode, cateName, IRN, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequest(activity, call, AddTagFeedback.class, listener);
    }

    /**
     * Removes a whole collection category by collectionID using the credentials passed in, via
     * nlpi_api/hyweb_collection_cate_remove; the result is handed over as RemoveTagData.
     */
    public void removeTag(Activity activity, String accountEncrypt, String passwordEncrypt, String collectionID, final NetworkManager.NetworkManagerListener<RemoveTagData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getUserInfoService().removeTag(accountEncrypt, passwordEncrypt, collectionID, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, RemoveTagData.class, listener);
    }

    /**
     * Asks for the push content tied to one beacon, identified by its major and minor values, plus
     * device id and login token; it shows no progress dialog and passes false in the flag
     * argument.
     */
    public void getBeaconsPushInfo(Activity activity, String major, String minor, String loginToken, final NetworkManager.NetworkManagerListener<BeaconResponse[]> listener) {
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getLibraryService().getBeaconsPushInfo(major, minor, NetworkManager.getInstance().getDeviceId(activity), loginToken, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, false, call, BeaconResponse[].class, listener);
    }

    /**
     * Shorter form that asks for fences at latitude and longitude 0 with an empty login token.
     */
    public void getGeoFenceData(Activity activity, final NetworkManager.NetworkManagerListener<GeoFenceResponse[]> listener) {
        getGeoFenceData(activity, 0, 0, "", listener);
    }

    /**
     * The id field (named lastUpdate in the service) is sent empty and the data field as the
     * literal 1 on every call; lat and lng are doubles that Retrofit writes as text, so 0 from the
     * short overload goes out as 0.0. No dialog, false in the flag argument.
     */
    public void getGeoFenceData(Activity activity, double lat, double lng, String loginToken, final NetworkManager.NetworkManagerListener<GeoFenceResponse[]> listener) {
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getLibraryService().getGeoFence("", lat, lng, "1", NetworkManager.getInstance().getDeviceId(activity), loginToken,
                "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, false, call, GeoFenceResponse[].class, listener);
    }

    /**
     * Shorter form that fills in NLPIText.START_LOCATION_LAT, START_LOCATION_LNG and
     * NLPI_1F_FLOOR_PLAN_ID.
     */
    public void getThemeGuides(Activity activity, final NetworkManager.NetworkManagerListener<ThemeGuide[]> listener) {
        getThemeGuides(activity, NLPIText.START_LOCATION_LAT, NLPIText.START_LOCATION_LNG, NLPIText.NLPI_1F_FLOOR_PLAN_ID, listener);
    }

    /**
     * Posts a position and plan id to api/get_theme_guide; the array reply is handed over as
     * ThemeGuide[].
     */
    public void getThemeGuides(Activity activity, double lat, double lng, String planid, final NetworkManager.NetworkManagerListener<ThemeGuide[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getLibraryService().getThemeGuides(lat, lng, planid, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, ThemeGuide[].class, listener);
    }

    /**
     * Reports one beacon reading: the beacon's mac argument goes in the beacon_mac field and value
     * in voltage, which leaves the mac field for the getMacStr string. No dialog, and false in the
     * flag argument.
     */
    public void setBeaconBattery(Activity activity, String mac, String value, final NetworkManager.NetworkManagerListener<SetBeaconBatteryResponse> listener) {
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<SetBeaconBatteryResponse> call = getLibraryService().setBeaconBattery(mac, value, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequest(activity, false, call, SetBeaconBatteryResponse.class, listener);
    }

    /**
     * type, u_id and platform travel in the URL query while timestamp and mac go in the form body,
     * which is why the logged URL shows the first three but not the last two.
     */
    public void getMission(Activity activity, String type, String uid, final NetworkManager.NetworkManagerListener<Mission[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getMissionService().getMission(type, uid, platform, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, Mission[].class, listener);
    }

    /**
     * Sends mid and uid as query parameters to api/get_nine_grid; the reply is a CommonResponse
     * handed over with NineGridData.class.
     */
    public void getNineGrids(Activity activity, String mid, String uid, final NetworkManager.NetworkManagerListener<NineGridData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getMissionService().getNineGrids(mid, uid, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, NineGridData.class, listener);
    }

    /**
     * Sends exactly the same api/get_nine_grid request as getNineGrids with the same arguments;
     * only the class handed over with it, NineGridCollectData, differs.
     */
    public void getNineGridCollection(Activity activity, String mid, String uid, final NetworkManager.NetworkManagerListener<NineGridCollectData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getMissionService().getNineGrids(mid, uid, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, NineGridCollectData.class, listener);
    }

    /**
     * Sends the same api/get_mission request as getMission, including platform; the array reply is
     * handed over as Rewards[] instead of Mission[].
     */
    public void getRewards(Activity activity, String type, String uid, final NetworkManager.NetworkManagerListener<Rewards[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getMissionService().getMission(type, uid, platform, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, Rewards[].class, listener);
    }

    /**
     * Posts mid, uid and platform as query parameters to api/get_mission_reward; the reply is
     * already typed to RewardCollectFeedback, so no Common wrapper is involved.
     */
    public void getMissionReward(Activity activity, String mid, String uid, final NetworkManager.NetworkManagerListener<RewardCollectFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<RewardCollectFeedback> call = getMissionService().getMissionReward(mid, uid, platform, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, call, RewardCollectFeedback.class, listener);
    }

    /**
     * Adds ng_code to the mission and user ids and sends them to api/get_mission_complete; the
     * reply is typed directly to MisCompleteData.
     */
    public void getMissionComplete(Activity activity, String mid, String uid, String ng_code, final NetworkManager.NetworkManagerListener<MisCompleteData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<MisCompleteData> call = getMissionService().getMissionComplete(mid, uid, ng_code, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, call, MisCompleteData.class, listener);
    }

    /**
     * Queries api/get_mission_probability for a mission and user; the CommonResponse is handed
     * over with BingoData.class.
     */
    public void getMissionProbability(Activity activity, String mid, String uid, final NetworkManager.NetworkManagerListener<BingoData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getMissionService().getMissionProbability(mid, uid, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, BingoData.class, listener);
    }

    /**
     * Like getMissionComplete, but also sends ng_id and goes to api/set_collection_complete; both
     * return MisCompleteData.
     */
    public void setCollectionComplete(Activity activity, String mid, String uid, String ng_code, String ng_id, final NetworkManager.NetworkManagerListener<MisCompleteData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<MisCompleteData> call = getMissionService().setCollectionComplete(mid, uid, ng_code, ng_id, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, call, MisCompleteData.class, listener);
    }

    /**
     * lat, lng and f arrive as strings and are sent as query text unchanged, so their format is
     * whatever the caller builds, unlike getGeoFenceData, which sends doubles.
     */
    public void getMissionState(Activity activity, String mid, String uid, String lat, String lng, String f, final NetworkManager.NetworkManagerListener<MisStatesData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getMissionService().getMissionState(mid, uid, lat, lng, f, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, MisStatesData.class, listener);
    }

    /**
     * A GET with account and password in the query and no timestamp pair; it passes false in the
     * flag argument.
     */
    public void getHywebUserStatus(Activity activity, String account, String password, final NetworkManager.NetworkManagerListener<BookingUserStatusFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<BookingUserStatusFeedback> call = getLibraryService().getHywebUserStatus(account, password);
        // only the path is logged, the query holds the password
        Log.e("NLPI_LOG", "call" + call.request().url().encodedPath());
        NetworkManager.getInstance().addPostRequest(activity, false, call, BookingUserStatusFeedback.class, listener);
    }

    /**
     * Same request shape as getHywebUserStatus but against nlpi_api/hyweb_user_statusV3, and it
     * passes true where getHywebUserStatus passes false.
     */
    public void getHywebUserStatusV2(Activity activity, String account, String password, final NetworkManager.NetworkManagerListener<BookingUserStatusFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<BookingUserStatusFeedback> call = getLibraryService().getHywebUserStatusV2(account, password);
        Log.e("NLPI_LOG", "call" + call.request().url().encodedPath());
        NetworkManager.getInstance().addPostRequest(activity, true, call, BookingUserStatusFeedback.class, listener);
    }

    /**
     * GET to nlpi_api/hyweb_book_statusV3 with only the barcode, no timestamp pair and no
     * credentials; false in the flag argument.
     */
    public void getHywebBookStatus(Activity activity, String barcode, final NetworkManager.NetworkManagerListener<BookingBookStatusFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<BookingBookStatusFeedback> call = getLibraryService().getHywebBookStatus(barcode);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, false, call, BookingBookStatusFeedback.class, listener);
    }

    /**
     * Posts the barcode with account, password, platform and the timestamp pair to
     * nlpi_api/hyweb_checkout; the reply is already BookingCheckOutFeedback.
     */
    public void getHywebCheckout(Activity activity, String barcode, String account, String password, final NetworkManager.NetworkManagerListener<BookingCheckOutFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<BookingCheckOutFeedback> call = getLibraryService().getHywebCheckout(barcode, account, password, platform, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, call, BookingCheckOutFeedback.class, listener);
    }

    /**
     * Identical arguments to getHywebCheckout, but the request goes to nlpi_api/hyweb_checkoutV3.
     */
    public void getHywebCheckoutV2(Activity activity, String barcode, String account, String password, final NetworkManager.NetworkManagerListener<BookingCheckOutFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<BookingCheckOutFeedback> call = getLibraryService().getHywebCheckoutV2(barcode, account, password, platform, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, call, BookingCheckOutFeedback.class, listener);
    }

    /**
     * Places a hold on a barcode for the account; xdays and pickup are passed through as strings
     * to nlpi_api/hyweb_hold.
     */
    public void getHywebHold(Activity activity, String account, String password, String barcode, String xdays, String pickup, final NetworkManager.NetworkManagerListener<BookingReserveFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<BookingReserveFeedback> call = getLibraryService().getHywebHold(account, password, barcode, xdays, pickup, platform, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, call, BookingReserveFeedback.class, listener);
    }

    /**
     * Same fields as getHywebHold, sent to nlpi_api/hyweb_holdV3 instead.
     */
    public void getHywebHoldV2(Activity activity, String account, String password, String barcode, String xdays, String pickup, final NetworkManager.NetworkManagerListener<BookingReserveFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Log.e("NLPI_LOG", "barcode" + barcode);
        Log.e("NLPI_LOG", "xdays" + xdays);
        Log.e("NLPI_LOG", "pickup" + pickup);
        Call<BookingReserveFeedback> call = getLibraryService().getHywebHoldV2(account, password, barcode, xdays, pickup, platform, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, call, BookingReserveFeedback.class, listener);
    }

    /**
     * Adds an email field to the hold fields and posts to nlpi_api/hyweb_apply_process_add; the
     * reply is handed over as BookingReserveFeedback, the same type the hold calls use.
     */
    public void getHywebRetrieval(Activity activity, String account, String password, String barcode, String xdays, String pickup, String email, final NetworkManager.NetworkManagerListener<BookingReserveFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Log.e("NLPI_LOG", "barcode" + barcode);
        Log.e("NLPI_LOG", "xdays" + xdays);
        Log.e("NLPI_LOG", "pickup" + pickup);
        Call<BookingReserveFeedback> call = getLibraryService().getHywebRetrieval(account, password, barcode, xdays, pickup, email, platform, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, call, BookingReserveFeedback.class, listener);
    }

    /**
     * GET to nlpi_api/hyweb_holdlist with account and the timestamp pair in the query, no
     * password; false in the flag argument.
     */
    public void getHywebHoldList(Activity activity, String account, final NetworkManager.NetworkManagerListener<BookingReserveListFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<BookingReserveListFeedback> call = getLibraryService().getHywebHoldList(account, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().encodedPath());
        NetworkManager.getInstance().addPostRequest(activity, false, call, BookingReserveListFeedback.class, listener);
    }

    /**
     * Adds the password to the query and targets nlpi_api/hyweb_holdlistV3; otherwise the same as
     * getHywebHoldList.
     */
    public void getHywebHoldListV3(Activity activity, String account, String password, final NetworkManager.NetworkManagerListener<BookingReserveListFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<BookingReserveListFeedback> call = getLibraryService().getHywebHoldListV3(account, password, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().encodedPath());
        NetworkManager.getInstance().addPostRequest(activity, false, call, BookingReserveListFeedback.class, listener);
    }

    /**
     * The token parameter is the caller's app token, sent as appToken, so the getMacStr result is
     * kept in a local named mac to avoid a clash; unlike the earlier hold lists this one is a form
     * POST.
     */
    public void getHywebHoldListV4(Activity activity, String account, String password, String token, final NetworkManager.NetworkManagerListener<BookingReserveListFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<BookingReserveListFeedback> call = getLibraryService().getHywebHoldListV4(account, password, token, "" + currentTimestamp, mac);
        Log.e("NLPI_LOG", "account" + account);
        Log.e("NLPI_LOG", "call" + call.request());
        NetworkManager.getInstance().addPostRequest(activity, false, call, BookingReserveListFeedback.class, listener);
    }

    /**
     * Posts account and password with the timestamp pair to hylib_api/hylib_login; the
     * CommonResponse is handed over with HylibLoginData.class.
     */
    public void hylibLogin(Activity activity, String account, String password, final NetworkManager.NetworkManagerListener<HylibLoginData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getLibraryService().hylibLogin(account, password, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, HylibLoginData.class, listener);
    }

    /**
     * Posts the caller's app token to hylib_api/hylib_get_collection; the array reply is handed
     * over as TagData[], with false in the flag argument.
     */
    public void getTag(Activity activity, String token, final NetworkManager.NetworkManagerListener<TagData[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getUserInfoService().getTag(token, "" + currentTimestamp, mac);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, false, call, TagData[].class, listener);
    }

    /**
     * Lists collection entries filtered by datatype and tag for the given app token, from
     * hylib_api/hylib_get_collection_list, as CollectionData[].
     */
    public void getCollection(Activity activity, String datatype, String tag, String token, final NetworkManager.NetworkManagerListener<CollectionData[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getUserInfoService().getCollection(datatype, tag, token, "" + currentTimestamp, mac);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, false, call, CollectionData[].class, listener);
    }

    /**
     * Sends cate_id together with the new cate_name to hylib_api/hylib_edit_collection_tag; the
     * reply is already NormalResponse.
     */
    public void editTag(Activity activity, String cate_id, String cate_name, String token, final NetworkManager.NetworkManagerListener<NormalResponse> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<NormalResponse> call = getUserInfoService().editTag(cate_id, cate_name, token, "" + currentTimestamp, mac);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, false, call, NormalResponse.class, listener);
    }

    /**
     * Lists the entries in one category cate_id from hylib_api/hylib_get_collection_tag_list; same
     * CollectionData[] element type as getCollection.
     */
    public void getCollectionTagList(Activity activity, String cate_id, String token, final NetworkManager.NetworkManagerListener<CollectionData[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getUserInfoService().getCollectionTagList(cate_id, token, "" + currentTimestamp, mac);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, false, call, CollectionData[].class, listener);
    }

    /**
     * Deletes category cate_id through hylib_api/hylib_delete_collection (singular), unlike
     * deleteCollection, which uses the plural path and an IRN.
     */
    public void deleteTag(Activity activity, String cate_id, String token, final NetworkManager.NetworkManagerListener<NormalResponse> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<NormalResponse> call = getUserInfoService().deleteTag(cate_id, token, "" + currentTimestamp, mac);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, false, call, NormalResponse.class, listener);
    }

    /**
     * Sends the isRead text for one IRN; the listener is typed to CommonArrayResponse itself, so
     * the caller gets the whole wrapper rather than extracted data.
     */
    public void setReadStatus(Activity activity, String token, String irn, String isRead, final NetworkManager.NetworkManagerListener<CommonArrayResponse> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getUserInfoService().setReadStatus(token, irn, isRead, "" + currentTimestamp, mac);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, false, call, CommonArrayResponse.class, listener);
    }

    /**
     * The isPub field is the literal 1 on every call from here; the reply is typed directly to
     * NormalBoolResponse.
     */
    public void saveCollection(Activity activity, String token, String irn, final NetworkManager.NetworkManagerListener<NormalBoolResponse> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<NormalBoolResponse> call = getUserInfoService().saveCollection(token, irn, "1", "" + currentTimestamp, mac);
        Log.e("NLPI_LOG", "saveCollection call" + irn);
        Log.e("NLPI_LOG", "saveCollection call" + currentTimestamp);
        Log.e("NLPI_LOG", "saveCollection call" + mac);
        Log.e("NLPI_LOG", "saveCollection call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, false, call, NormalBoolResponse.class, listener);
    }

    /**
     * Removes one IRN from the collection via hylib_api/hylib_delete_collections; like
     * setReadStatus, the listener receives the CommonArrayResponse wrapper itself.
     */
    public void deleteCollection(Activity activity, String token, String irn, final NetworkManager.NetworkManagerListener<CommonArrayResponse> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getUserInfoService().deleteCollection(token, irn, "" + currentTimestamp, mac);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, false, call, CommonArrayResponse.class, listener);
    }

    /**
     * Removes one IRN from category cate_id via hylib_api/hylib_delete_collection_book; the reply
     * is NormalResponse.
     */
    public void deleteCollectionTag(Activity activity, String token, String irn, String cate_id, final NetworkManager.NetworkManagerListener<NormalResponse> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<NormalResponse> call = getUserInfoService().deleteCollectionTag(token, irn, cate_id, "" + currentTimestamp, mac);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, false, call, NormalResponse.class, listener);
    }

    /**
     * Files one IRN under a category named cate_name via hylib_api/hylib_save_collection_tag; the
     * reply is NormalBoolResponse.
     */
    public void saveTagFavorite(Activity activity, String token, String irn, String cate_name, final NetworkManager.NetworkManagerListener<NormalBoolResponse> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<NormalBoolResponse> call = getUserInfoService().saveTagFavorite(token, irn, cate_name, "" + currentTimestamp, mac);
        Log.e("NLPI_LOG", "saveTagFavorite call" + call.request());
        NetworkManager.getInstance().addPostRequest(activity, false, call, NormalBoolResponse.class, listener);
    }

    /**
     * The hold id is sent with a fixed prefix in the parameter field: holdID 42 becomes holdId:42.
     * Account and password go in the short id and pw fields of nlpi_api/hyweb_reserve_cancel.
     */
    public void cancelReserve(Activity activity, String account, String password, String holdID, final NetworkManager.NetworkManagerListener<CancelReserveData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CancelReserveData> call = getLibraryService().cancelReserve(account, password, "holdId:" + holdID, "" + currentTimestamp, mac);
        Log.e("NLPI_LOG", "call" + holdID);
        NetworkManager.getInstance().addPostRequest(activity, false, call, CancelReserveData.class, listener);
    }

    /**
     * Posts account and password to nlpi_api/hyweb_my_process; the reply is typed to
     * BookingRetrievalListFeedback and queued with false in the flag argument.
     */
    public void getHywebRetrievalList(Activity activity, String account, String password, final NetworkManager.NetworkManagerListener<BookingRetrievalListFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<BookingRetrievalListFeedback> call = getLibraryService().getHywebRetrievalList(account, password, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, false, call, BookingRetrievalListFeedback.class, listener);
    }

    /**
     * Renews one barcode for the account through nlpi_api/hyweb_renew, with platform and the
     * timestamp pair; reply typed to BookingRenewFeedback.
     */
    public void getHywebRenew(Activity activity, String account, String password, String barcode, final NetworkManager.NetworkManagerListener<BookingRenewFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<BookingRenewFeedback> call = getLibraryService().getHywebRenew(account, password, barcode, platform, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, call, BookingRenewFeedback.class, listener);
    }

    /**
     * Same fields as getHywebRenew, sent to nlpi_api/hyweb_renewV3.
     */
    public void getHywebRenewV2(Activity activity, String account, String password, String barcode, final NetworkManager.NetworkManagerListener<BookingRenewFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<BookingRenewFeedback> call = getLibraryService().getHywebRenewV2(account, password, barcode, platform, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, call, BookingRenewFeedback.class, listener);
    }

    /**
     * Posts only the barcode and the timestamp pair to nlpi_api/hyweb_whitelist; reply typed to
     * BookingWhiteListFeedback.
     */
    public void getHywebWhiteList(Activity activity, String barcode, final NetworkManager.NetworkManagerListener<BookingWhiteListFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<BookingWhiteListFeedback> call = getLibraryService().getHywebWhiteList(barcode, "" + currentTimestamp, token);
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, call, BookingWhiteListFeedback.class, listener);
    }

    /**
     * A GET with no arguments at all, not even the timestamp pair; the array reply is handed over
     * as ErrorListData[].
     */
    public void getErrorList(Activity activity, final NetworkManager.NetworkManagerListener<ErrorListData[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<CommonArrayResponse> call = getLibraryService().getErrorList();
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, ErrorListData[].class, listener);
    }

    /**
     * No-argument GET to nlpi_api/hyweb_activityinforss; the reply is already AnnounceFeedback.
     */
    public void getHywebActivityinforss(Activity activity, final NetworkManager.NetworkManagerListener<AnnounceFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<AnnounceFeedback> call = getLibraryService().getHywebActivityinforss();
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, call, AnnounceFeedback.class, listener);
    }

    /**
     * Same shape as getHywebActivityinforss, but reads nlpi_api/hyweb_newsrss into the same
     * AnnounceFeedback type.
     */
    public void getHywebNewsrss(Activity activity, final NetworkManager.NetworkManagerListener<AnnounceFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<AnnounceFeedback> call = getLibraryService().getHywebNewsrss();
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, call, AnnounceFeedback.class, listener);
    }

    /**
     * Raises the static getPavilionInfo flag before the GET is even built; the request itself
     * carries no arguments or timestamp pair.
     */
    public void getPavilionInfo(Activity activity, final NetworkManager.NetworkManagerListener<PavilionInfoFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        getPavilionInfo = true;
        Call<PavilionInfoFeedback> call = getLibraryService().getPavilionInfo();
        Log.e("NLPI_LOG", "call" + call.request().url().toString());
        NetworkManager.getInstance().addPostRequest(activity, call, PavilionInfoFeedback.class, listener);
    }

    /**
     * Sends one usage item with platform, login token and device id; it shows no progress dialog,
     * and the array reply is handed over as SendAppLogData[].
     */
    public void sendAppLog(Activity activity, String item, String loginToken, final NetworkManager.NetworkManagerListener<SendAppLogData[]> listener) {
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getUserInfoService().sendAppLog(item, platform, loginToken, NetworkManager.getInstance().getDeviceId(activity), "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, SendAppLogData[].class, listener);
    }

    /**
     * Goes through RecommendService on the recommend Retrofit and queues with addGetRequest, since
     * books/recommend is a GET; no timestamp pair is sent.
     */
    public void getWk9Recommend(Activity activity, String gender, String age, final NetworkManager.NetworkManagerListener<BookRecommendFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<BookRecommendFeedback> call = getRecommendService().getWk9Recommend(gender, age, platform);
        NetworkManager.getInstance().addGetRequest(activity, call, BookRecommendFeedback.class, listener);
    }

    /**
     * The feeling argument is sent as the f_id query parameter of books/recommend, alongside
     * gender and age; platform is not sent here.
     */
    public void getWk9FeelingRecommend(Activity activity, String gender, String age, String feeling, final NetworkManager.NetworkManagerListener<BookRecommendFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<BookRecommendFeedback> call = getRecommendService().getWk9FeelingRecommend(gender, age, feeling);
        NetworkManager.getInstance().addGetRequest(activity, call, BookRecommendFeedback.class, listener);
    }

    /**
     * Only f_id is sent, so this is the books/recommend request with the fewest query parameters.
     */
    public void getFeelingRank(Activity activity, String feeling, final NetworkManager.NetworkManagerListener<BookRecommendFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<BookRecommendFeedback> call = getRecommendService().getFeelingRank(feeling);
        NetworkManager.getInstance().addGetRequest(activity, call, BookRecommendFeedback.class, listener);
    }

    /**
     * Uploads a cover image with user id and ISBN as a multipart POST to
     * wk9_api/upload_cover_image; the CommonResponse is handed over with UploadCoverData.class.
     */
    public void userTripCover(Activity activity, String uId, String isbn, String path, final NetworkManager.NetworkManagerListener<UploadCoverData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        String fileType;
        // The MIME type is picked by a plain substring test: /covers/a.png gives image/png, while
        // /covers/a.PNG and /covers/a.jpeg fall to image/jpg, because contains is case-sensitive
        // and any path without .png takes the else branch.
        if (path.contains(".png")) {
            fileType = "image/png";
        }
        else {
            fileType = "image/jpg";
        }
        // The File only wraps the path; okhttp reads the bytes when the request body is written,
        // so a path that does not exist is not caught at this line.
        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse(fileType), file);
        // The image travels as the part named book_cover with the file's own name as filename
        // (a.png stays a.png); this part has no name in the @Part annotation because a
        // MultipartBody.Part carries its own.
        MultipartBody.Part part = MultipartBody.Part.createFormData("book_cover", file.getName(), requestFile);

        // The four remaining values are sent as text/plain parts whose names come from the @Part
        // annotations on uploadCoverImage: u_id, isbn, timestamp and mac.
        RequestBody rUId = RequestBody.create(MediaType.parse("text/plain"), uId);
        RequestBody rISBN = RequestBody.create(MediaType.parse("text/plain"), isbn);
        RequestBody rTimestamp = RequestBody.create(MediaType.parse("text/plain"), "" + currentTimestamp);
        RequestBody rToken = RequestBody.create(MediaType.parse("text/plain"), token);
        Call<CommonResponse> call = getLibraryService().uploadCoverImage(rUId, rISBN, part, rTimestamp, rToken);
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, UploadCoverData.class, listener);
    }

    /**
     * Unlike the recommendation calls, this GET uses LibraryService on the main Retrofit, with
     * keyword and platform in the query and no timestamp pair.
     */
    public void searchWk9ByKeyword(Activity activity, String keyword, final NetworkManager.NetworkManagerListener<MoodRecommendFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<MoodRecommendFeedback> call = getLibraryService().searchWk9ByKeyword(keyword, platform);
        NetworkManager.getInstance().addGetRequest(activity, call, MoodRecommendFeedback.class, listener);
    }

    /**
     * Sends gender, age, category and platform to books/recommend on the recommend Retrofit; the
     * reply is typed to BookRecommendFeedback.
     */
    public void getWk9Category(Activity activity, String gender, String age, String category, final NetworkManager.NetworkManagerListener<BookRecommendFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<BookRecommendFeedback> call = getRecommendService().getWk9Category(gender, age, category, platform);
        NetworkManager.getInstance().addGetRequest(activity, call, BookRecommendFeedback.class, listener);
    }

    /**
     * GET to nlpi_api/get_wk9_irn with the IRN and platform; the reply is already
     * BookRecommendIrnResponse.
     */
    public void getWk9Irn(Activity activity, String irn, final NetworkManager.NetworkManagerListener<BookRecommendIrnResponse> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<BookRecommendIrnResponse> call = getLibraryService().getWk9Irn(irn, platform);
        NetworkManager.getInstance().addGetRequest(activity, call, BookRecommendIrnResponse.class, listener);
    }

    /**
     * GET to nlpi_api/set_wk9_record with book_id, age and gender; the listener is typed to
     * Object[], so the array's elements are not given a specific class here.
     */
    public void setWk9Record(Activity activity, String bookId, String age, String gender, final NetworkManager.NetworkManagerListener<Object[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<CommonArrayResponse> call = getLibraryService().setWk9Record(bookId, age, gender);
        NetworkManager.getInstance().addGetRequestToCommonArrayObj(activity, call, Object[].class, listener);
    }

    /**
     * Fetches patterns for one ar_id with the timestamp pair and no progress dialog; the array
     * reply is handed over as ArPatternData[].
     */
    public void getArPattern(Activity activity, String arId, final NetworkManager.NetworkManagerListener<ArPatternData[]> listener) {
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getLibraryService().getArPattern(arId, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, ArPatternData[].class, listener);
    }

    /**
     * Posts only the timestamp pair to api/get_wtc; the reply is typed directly to GetWtcFeedback.
     */
    public void getPatternFile(Activity activity, final NetworkManager.NetworkManagerListener<GetWtcFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<GetWtcFeedback> call = getLibraryService().getPatternFile("" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequest(activity, call, GetWtcFeedback.class, listener);
    }

    /**
     * Posts the timestamp pair to api/get_room_online; the array reply is handed over as
     * RoomOnlineData[].
     */
    public void getRoomOnline(Activity activity, final NetworkManager.NetworkManagerListener<RoomOnlineData[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getLibraryService().getRoomOnline("" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, RoomOnlineData[].class, listener);
    }

    /**
     * Same shape as getRoomOnline against api/get_room_register, handed over as
     * RoomRegisterData[].
     */
    public void getRoomRegister(Activity activity, final NetworkManager.NetworkManagerListener<RoomRegisterData[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getLibraryService().getRoomRegister("" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, RoomRegisterData[].class, listener);
    }

    /**
     * Posts account and barcode with the timestamp pair to nlpi_api/hyweb_findbook; the reply is
     * already FindBookFeedback.
     */
    public void getHywebFindbook(Activity activity, String account, String barcode, final NetworkManager.NetworkManagerListener<FindBookFeedback> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<FindBookFeedback> call = getLibraryService().getHywebFindbook(account, barcode, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequest(activity, call, FindBookFeedback.class, listener);
    }

    /**
     * Posts the user id to wk9_api/get_user_status; the CommonResponse is handed over with
     * UserStatusResult.class.
     */
    public void getUserStatus(Activity activity, String uId, final NetworkManager.NetworkManagerListener<UserStatusResult> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Log.e("NLPI_LOG", "u_id" + uId);
        Log.e("NLPI_LOG", "currentTimestamp" + currentTimestamp);
        Log.e("NLPI_LOG", "mac" + token);
        Call<CommonResponse> call = getLibraryService().getUserStatus(uId, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, UserStatusResult.class, listener);
    }

    /**
     * Sends the user id and monster_type to wk9_api/set_default_monster; the reply is typed to
     * SetMonsterResult.
     */
    public void setDefaultMonster(Activity activity, String u_id, String monster_type, final NetworkManager.NetworkManagerListener<SetMonsterResult> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<SetMonsterResult> call = getLibraryService().setDefaultMonster(u_id, monster_type, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequest(activity, call, SetMonsterResult.class, listener);
    }

    /**
     * Posts the user id to wk9_api/user_book_study; the single result is handed over as
     * UserBookStudyResult.
     */
    public void getUserBookStudy(Activity activity, String u_id, final NetworkManager.NetworkManagerListener<UserBookStudyResult> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getLibraryService().getUserBookStudy(u_id, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, UserBookStudyResult.class, listener);
    }

    /**
     * Posts the user id to wk9_api/get_group_recommand_book; the array reply is handed over as
     * GroupRecommandData[].
     */
    public void getGroupRecommandBook(Activity activity, String u_id, final NetworkManager.NetworkManagerListener<GroupRecommandData[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getLibraryService().getGroupRecommandBook(u_id, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, GroupRecommandData[].class, listener);
    }

    /**
     * Records a read book by IRN with feeling_title and monster_title at
     * wk9_api/user_readed_book_by_name; the result is handed over as UserReadBookData.
     */
    public void setUserReadedBook(Activity activity, String u_id, String irn, String feeling_title, String monster_title, final NetworkManager.NetworkManagerListener<UserReadBookData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getLibraryService().setUserReadedBook(u_id, irn, feeling_title, monster_title, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, UserReadBookData.class, listener);
    }

    /**
     * Creates a group titled group_title for the user; the listener receives the CommonResponse
     * itself through addPostRequest rather than extracted data.
     */
    public void createStudyGroup(Activity activity, String u_id, String group_title, final NetworkManager.NetworkManagerListener<CommonResponse> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getLibraryService().createStudyGroup(u_id, group_title, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequest(activity, call, CommonResponse.class, listener);
    }

    /**
     * Same fields as createStudyGroup sent to wk9_api/update_group_info, but the CommonResponse is
     * handed over with UpdateGroupData.class.
     */
    public void updateGroupInfo(Activity activity, String u_id, String group_title, final NetworkManager.NetworkManagerListener<UpdateGroupData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getLibraryService().updateGroupInfo(u_id, group_title, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, UpdateGroupData.class, listener);
    }

    /**
     * Posts the user id to wk9_api/get_group_info; the reply is typed directly to
     * GroupInfoResponse.
     */
    public void getGroupInfo(Activity activity, String u_id, final NetworkManager.NetworkManagerListener<GroupInfoResponse> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<GroupInfoResponse> call = getLibraryService().getGroupInfo(u_id, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequest(activity, call, GroupInfoResponse.class, listener);
    }

    /**
     * Adds an IRN to the user's study list; like giveBookLike, giveBookFeeling,
     * RecommandBookGroup, userRemoveBookStudy, addingUserToGroup and userUpdateCategory, the
     * result is handed over as AddBookStudyData.
     */
    public void userAddBookStudy(Activity activity, String u_id, String irn, final NetworkManager.NetworkManagerListener<AddBookStudyData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getLibraryService().userAddBookStudy(u_id, irn, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, AddBookStudyData.class, listener);
    }

    /**
     * Sends the like value as text for one IRN of the user to wk9_api/give_book_like.
     */
    public void giveBookLike(Activity activity, String u_id, String irn, String like, final NetworkManager.NetworkManagerListener<AddBookStudyData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getLibraryService().giveBookLike(u_id, irn, like, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, AddBookStudyData.class, listener);
    }

    /**
     * Sends a feeling value for one IRN of the user to wk9_api/give_book_feeling.
     */
    public void giveBookFeeling(Activity activity, String u_id, String irn, String feeling, final NetworkManager.NetworkManagerListener<AddBookStudyData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getLibraryService().giveBookFeeling(u_id, irn, feeling, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, AddBookStudyData.class, listener);
    }

    /**
     * Posts the user id and IRN to wk9_api/recommand_book_to_group.
     */
    public void RecommandBookGroup(Activity activity, String u_id, String irn, final NetworkManager.NetworkManagerListener<AddBookStudyData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getLibraryService().RecommandBookGroup(u_id, irn, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, AddBookStudyData.class, listener);
    }

    /**
     * Reverse of userAddBookStudy: posts the same user id and IRN to
     * wk9_api/user_remove_book_study.
     */
    public void userRemoveBookStudy(Activity activity, String u_id, String irn, final NetworkManager.NetworkManagerListener<AddBookStudyData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getLibraryService().userRemoveBookStudy(u_id, irn, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, AddBookStudyData.class, listener);
    }

    /**
     * Joins the user to the group named by group_token at wk9_api/adding_user_to_group.
     */
    public void addingUserToGroup(Activity activity, String u_id, String group_token, final NetworkManager.NetworkManagerListener<AddBookStudyData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getLibraryService().addingUserToGroup(u_id, group_token, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, AddBookStudyData.class, listener);
    }

    /**
     * Posts the user id to wk9_api/get_group_qrcode; the reply is already GroupQrcodeResult.
     */
    public void getGroupQrcode(Activity activity, String u_id, final NetworkManager.NetworkManagerListener<GroupQrcodeResult> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<GroupQrcodeResult> call = getLibraryService().getGroupQrcode(u_id, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequest(activity, call, GroupQrcodeResult.class, listener);
    }

    /**
     * Posts the user id to wk9_api/quit_group; the listener receives the CommonResponse itself.
     */
    public void quitGroup(Activity activity, String u_id, final NetworkManager.NetworkManagerListener<CommonResponse> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getLibraryService().quitGroup(u_id, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequest(activity, call, CommonResponse.class, listener);
    }

    /**
     * Moves one IRN of the user into category_id at wk9_api/user_update_category.
     */
    public void userUpdateCategory(Activity activity, String u_id, String irn, String category_id, final NetworkManager.NetworkManagerListener<AddBookStudyData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getLibraryService().userUpdateCategory(u_id, irn, category_id, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, AddBookStudyData.class, listener);
    }

    /**
     * Posts id, bn_id and no as given to api/record_bookshelf_by_id; the result is handed over as
     * RecordBookshelfData.
     */
    public void recordBookshelf(Activity activity, String id, String bn_id, String no, final NetworkManager.NetworkManagerListener<RecordBookshelfData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getLibraryService().recordBookshelf(id, bn_id, no, "" + currentTimestamp, mac);
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, RecordBookshelfData.class, listener);
    }

    //space

    public void resourceCategory(Activity activity, String authToken, boolean allCate, String bookingMode, final NetworkManager.NetworkManagerListener<ResourceCategory[]> listener) {
        // authToken goes in the query string; Retrofit writes allCate as the text true or false,
        // and the reply is typed to ResourceCategory[] with no Common wrapper.
        DialogTools.getInstance().showProgress(activity);
        Call<ResourceCategory[]> call = getSpaceService().resourceCategory(authToken, allCate, bookingMode);
        NetworkManager.getInstance().addGetRequest(activity, call, ResourceCategory[].class, listener);
    }

    public void resourceAndBookings(Activity activity, String cateId, String authToken, String bookingStartDate, String bookingEndDate, final NetworkManager.NetworkManagerListener<ResourceBooking[]> listener) {
        // cateId is placed into the {cateId} path segment, which Retrofit URL-encodes; the start
        // and end dates are query text in whatever format the caller supplies.
        DialogTools.getInstance().showProgress(activity);
        Call<ResourceBooking[]> call = getSpaceService().resourceAndBookings(cateId, authToken, bookingStartDate, bookingEndDate);
        NetworkManager.getInstance().addGetRequest(activity, call, ResourceBooking[].class, listener);
    }

    public void getOpeningHours(Activity activity, String cateId, String authToken, String queryStartDate, String queryEndDate, final NetworkManager.NetworkManagerListener<OpeningHours[]> listener) {
        // Same path pattern as resourceAndBookings but ending in openingHours; the two dates are
        // sent under queryStartDate and queryEndDate.
        DialogTools.getInstance().showProgress(activity);
        Call<OpeningHours[]> call = getSpaceService().getOpeningHours(cateId, authToken, queryStartDate, queryEndDate);
        NetworkManager.getInstance().addGetRequest(activity, call, OpeningHours[].class, listener);
    }

    public void resourceAndBookingsRandom(Activity activity, String authToken, String bookingStartDate, String bookingEndDate, String cateCode, final NetworkManager.NetworkManagerListener<ResourceBooking> listener) {
        // Asks availableOnRandom for one resource in cateCode over the given window; the reply is
        // a single ResourceBooking, not an array.
        DialogTools.getInstance().showProgress(activity);
        Call<ResourceBooking> call = getSpaceService().resourceAndBookingsRandom(authToken, bookingStartDate, bookingEndDate, cateCode);
        NetworkManager.getInstance().addGetRequest(activity, call, ResourceBooking.class, listener);
    }

    public void getCurrentAvailableCount(Activity activity, String authToken, String cateId, final NetworkManager.NetworkManagerListener<AvailableCountData> listener) {
        // Passes authToken and cateId as query parameters to the currentAvailable/count endpoint;
        // reply typed to AvailableCountData.
        DialogTools.getInstance().showProgress(activity);
        Call<AvailableCountData> call = getSpaceService().getCurrentAvailableCount(authToken, cateId);
        NetworkManager.getInstance().addGetRequest(activity, call, AvailableCountData.class, listener);
    }

    public void getRoomInfo(Activity activity, String rid, String authToken, final NetworkManager.NetworkManagerListener<ResourceBooking> listener) {
        // rid fills the {rid} path segment of the resources endpoint; the reply reuses the
        // ResourceBooking type.
        DialogTools.getInstance().showProgress(activity);
        Call<ResourceBooking> call = getSpaceService().getRoomInfo(rid, authToken);
        NetworkManager.getInstance().addGetRequest(activity, call, ResourceBooking.class, listener);
    }

    public void bookings(Activity activity, String authToken, BookingData data, final NetworkManager.NetworkManagerListener<BookingResult> listener) {
        DialogTools.getInstance().showProgress(activity);
        String json = NetworkManager.getInstance().getGson().toJson(data);
        Log.e("NLPI_LOG", "bookingData" + json);
        Call<BookingResult> call = getSpaceService().bookings(authToken, data);
        NetworkManager.getInstance().addPostRequest(activity, call, BookingResult.class, listener);
    }

    /**
     * The page size is fixed at 100, so at most what the server returns for one page of 100
     * reaches the listener.
     */
    public void getBookingRecord(Activity activity, String authToken, final NetworkManager.NetworkManagerListener<BookingResult[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<BookingResult[]> call = getSpaceService().getBookingRecord(authToken, 100);
        NetworkManager.getInstance().addGetRequest(activity, call, BookingResult[].class, listener);
    }

    /**
     * Same fixed page size of 100 as getBookingRecord, against the participant/latest endpoint.
     */
    public void getBookingRecordParticipant(Activity activity, String authToken, final NetworkManager.NetworkManagerListener<BookingResult[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<BookingResult[]> call = getSpaceService().getBookingRecordParticipant(authToken, 100);
        NetworkManager.getInstance().addGetRequest(activity, call, BookingResult[].class, listener);
    }

    /**
     * The account value becomes the {param} path segment of the member accounts endpoint; the
     * reply is an array of BookingUserInfo.
     */
    public void getBookingUserInfo(Activity activity, String account, String authToken, final NetworkManager.NetworkManagerListener<BookingUserInfo[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<BookingUserInfo[]> call = getSpaceService().getBookingUserInfo(account, authToken);
        NetworkManager.getInstance().addGetRequest(activity, call, BookingUserInfo[].class, listener);
    }

    public void reserveCancel(Activity activity, String bid, String authToken, final NetworkManager.NetworkManagerListener<BookingResult> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<BookingResult> call = getSpaceService().reserveCancel(bid, authToken);
        NetworkManager.getInstance().addGetRequest(activity, call, BookingResult.class, listener);
    }

    /**
     * PUT to bookings/{bid}/status/useStart with authToken as a header; reply typed to
     * BookingResult.
     */
    public void useStart(Activity activity, String bid, String authToken, final NetworkManager.NetworkManagerListener<BookingResult> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<BookingResult> call = getSpaceService().useStart(bid, authToken);
        NetworkManager.getInstance().addGetRequest(activity, call, BookingResult.class, listener);
    }

    /**
     * Same PUT pattern as useStart, with the tempLeave status segment.
     */
    public void tempLeave(Activity activity, String bid, String authToken, final NetworkManager.NetworkManagerListener<BookingResult> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<BookingResult> call = getSpaceService().tempLeave(bid, authToken);
        NetworkManager.getInstance().addGetRequest(activity, call, BookingResult.class, listener);
    }

    /**
     * Same PUT pattern, with the useTerminate status segment.
     */
    public void useTerminate(Activity activity, String bid, String authToken, final NetworkManager.NetworkManagerListener<BookingResult> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<BookingResult> call = getSpaceService().useTerminate(bid, authToken);
        NetworkManager.getInstance().addGetRequest(activity, call, BookingResult.class, listener);
    }

    /**
     * PUT to bookings/{bid}/acDevice/open with the authToken header; reply typed to
     * SpaceCommonResponse.
     */
    public void acDeviceOpen(Activity activity, String bid, String authToken, final NetworkManager.NetworkManagerListener<SpaceCommonResponse> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<SpaceCommonResponse> call = getSpaceService().acDeviceOpen(bid, authToken);
        NetworkManager.getInstance().addGetRequest(activity, call, SpaceCommonResponse.class, listener);
    }

    /**
     * Counterpart of acDeviceOpen using the close segment.
     */
    public void acDeviceClose(Activity activity, String bid, String authToken, final NetworkManager.NetworkManagerListener<SpaceCommonResponse> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<SpaceCommonResponse> call = getSpaceService().acDeviceClose(bid, authToken);
        NetworkManager.getInstance().addGetRequest(activity, call, SpaceCommonResponse.class, listener);
    }

    /**
     * takeNo is a POST with cateCode in the query and authToken in a header; queuing it through
     * addGetRequest leaves the method unchanged.
     */
    public void takeNo(Activity activity, String cateCode, String authToken, final NetworkManager.NetworkManagerListener<DispenserResult> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<DispenserResult> call = getSpaceService().takeNo(cateCode, authToken);
        NetworkManager.getInstance().addGetRequest(activity, call, DispenserResult.class, listener);
    }

    /**
     * Reads dispenser records with the same fixed page size of 100 as the booking history.
     */
    public void getDispenserRecord(Activity activity, String authToken, final NetworkManager.NetworkManagerListener<DispenserResult[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<DispenserResult[]> call = getSpaceService().getDispenserRecord(authToken, 100);
        NetworkManager.getInstance().addGetRequest(activity, call, DispenserResult[].class, listener);
    }

    /**
     * Filters unchecked ticket numbers by configId; uncheckInTicketNosCateCode uses the same path
     * with cateCode instead.
     */
    public void uncheckInTicketNos(Activity activity, String authToken, String configId, final NetworkManager.NetworkManagerListener<UncheckInTicketNos[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<UncheckInTicketNos[]> call = getSpaceService().uncheckInTicketNos(authToken, configId);
        NetworkManager.getInstance().addGetRequest(activity, call, UncheckInTicketNos[].class, listener);
    }

    /**
     * Same path as uncheckInTicketNos, but the filter goes in the cateCode query parameter.
     */
    public void uncheckInTicketNosCateCode(Activity activity, String authToken, String cateCode, final NetworkManager.NetworkManagerListener<UncheckInTicketNos[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<UncheckInTicketNos[]> call = getSpaceService().uncheckInTicketNosCateCode(authToken, cateCode);
        NetworkManager.getInstance().addGetRequest(activity, call, UncheckInTicketNos[].class, listener);
    }

    /**
     * PUT on the ticket record rid with the cancel status segment and the authToken header.
     */
    public void cancelDispenser(Activity activity, String rid, String authToken, final NetworkManager.NetworkManagerListener<DispenserResult> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<DispenserResult> call = getSpaceService().cancelDispenser(rid, authToken);
        NetworkManager.getInstance().addGetRequest(activity, call, DispenserResult.class, listener);
    }

    /**
     * PUT on the ticket record rid with the checkin status segment; reply typed to
     * DispenserResult.
     */
    public void checkDispenser(Activity activity, String rid, String authToken, final NetworkManager.NetworkManagerListener<DispenserResult> listener) {
        DialogTools.getInstance().showProgress(activity);
        Call<DispenserResult> call = getSpaceService().checkDispenser(rid, authToken);
        NetworkManager.getInstance().addGetRequest(activity, call, DispenserResult.class, listener);
    }

    /**
     * Sends a summary of one space booking to api/get_log_ispace on the main Retrofit, with no
     * timestamp pair.
     */
    public void setLogIspace(Activity activity, BookingResult bookingResult, String mainResourceCateCode,
            final NetworkManager.NetworkManagerListener<CommonResponse> listener) {
        DialogTools.getInstance().showProgress(activity);
        // Participant names are joined with a space after each one: participants named A and B
        // give "A B ", and an empty array leaves the string empty. getBookingParticipants must
        // return a non-null array, since its length is read directly.
        String bookingParticipantsApi = "";
        BookingParticipants[] bookingParticipants = bookingResult.getBookingParticipants();
        for (int i = 0, len = bookingParticipants.length; i < len; i++) {
            bookingParticipantsApi += bookingParticipants[i].getParticipantName() + " ";
        }

        // The request is built and queued only when UserInfoManager holds user info for this
        // activity; that user's account becomes hostAccount, while every other field is copied
        // from bookingResult.
        if (UserInfoManager.getInstance().getUserInfo(activity) != null) {
            Call<CommonResponse> call = getLibraryService()
                    .setLogIspace(UserInfoManager.getInstance().getUserInfo(activity).getAccount(),
                            bookingResult.getHostName(), bookingResult.getBookingCode(), bookingResult.getBookingEndDate(),
                            bookingResult.getBookingStartDate(), bookingResult.getCreateDate(), bookingResult.getLastModifyDate(),
                            bookingResult.getStatus(),
                            bookingResult.getUserCount(), bookingResult.getViolationStatus(), mainResourceCateCode, bookingParticipantsApi);
            NetworkManager.getInstance().addPostRequest(activity, call, CommonResponse.class, listener);
        }
    }

    /**
     * Posts book_id, categories and main_category with the timestamp pair to
     * wk9_api/children_book_category; the reply is typed to LogoutResponse.
     */
    public void setChildrenBookCategory(Activity activity, String bookId, String categories, String mainCategory,
            final NetworkManager.NetworkManagerListener<LogoutResponse> listener) {
        Log.e("LOG", "setChildrenBookCategory " + bookId + "," + categories + "," + mainCategory);
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<LogoutResponse> call = getLibraryService().setChildrenBookCategory(bookId, categories, mainCategory, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequest(activity, call, LogoutResponse.class, listener);
    }

    /**
     * Posts the timestamp pair to api/get_room_device_list without showing a progress dialog; the
     * array reply is handed over as RoomDeviceListData[].
     */
    public void getRoomDeviceList(Activity activity, final NetworkManager.NetworkManagerListener<RoomDeviceListData[]> listener) {
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getLibraryService().getRoomDeviceList("" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, RoomDeviceListData[].class, listener);
    }

    /**
     * Posts the timestamp pair to api/get_room_device_auto; the reply is already
     * DeviceAutoResponse.
     */
    public void getRoomDeviceAuto(Activity activity, final NetworkManager.NetworkManagerListener<DeviceAutoResponse> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<DeviceAutoResponse> call = getLibraryService().getRoomDeviceAuto("" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequest(activity, call, DeviceAutoResponse.class, listener);
    }

    /**
     * Same shape as getRoomDeviceAuto, against api/get_room_device_auto_close.
     */
    public void getRoomDeviceAutoClose(Activity activity, final NetworkManager.NetworkManagerListener<DeviceAutoResponse> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<DeviceAutoResponse> call = getLibraryService().getRoomDeviceAutoClose("" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequest(activity, call, DeviceAutoResponse.class, listener);
    }

    /**
     * Passes room, addr and value through unchanged to api/get_room_device_controller; the same
     * DeviceAutoResponse type comes back.
     */
    public void getRoomDeviceController(Activity activity, String room, String addr, String value, final NetworkManager.NetworkManagerListener<DeviceAutoResponse> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<DeviceAutoResponse> call = getLibraryService().getRoomDeviceController(room, addr, value, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequest(activity, call, DeviceAutoResponse.class, listener);
    }

    //qrcode shelf
    public void shelfQueryByBarcode(Activity activity, String u_barcode, final NetworkManager.NetworkManagerListener<ShelfData[]> listener) {
        // Sends the barcode in the u_barcode field; the array reply is handed over as ShelfData[].
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getLibraryService().shelfQueryByBarcode(u_barcode, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, ShelfData[].class, listener);
    }

    /**
     * Posts holdno to api/shelf_light_by_holdno; the single result is handed over as
     * LightOpenData.
     */
    public void shelfLightByHoldno(Activity activity, String holdno, final NetworkManager.NetworkManagerListener<LightOpenData> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonResponse> call = getLibraryService().shelfLightByHoldno(holdno, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonObj(activity, call, LightOpenData.class, listener);
    }

    /**
     * Same holdno input as shelfLightByHoldno, but api/shelf_open_by_holdno answers with an array
     * handed over as LightOpenData[].
     */
    public void shelfOpenByHoldno(Activity activity, String holdno, final NetworkManager.NetworkManagerListener<LightOpenData[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getLibraryService().shelfOpenByHoldno(holdno, "" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, LightOpenData[].class, listener);
    }

    /**
     * Posts only the timestamp pair to api/get_open_box; the array reply is handed over as
     * OpenBoxData[].
     */
    public void getOpenBox(Activity activity, final NetworkManager.NetworkManagerListener<OpenBoxData[]> listener) {
        DialogTools.getInstance().showProgress(activity);
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String token = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Call<CommonArrayResponse> call = getLibraryService().getOpenBox("" + currentTimestamp, token);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(activity, call, OpenBoxData[].class, listener);
    }

    interface LibraryService {

        //user
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_reserve_cancel")
        Call<CancelReserveData> cancelReserve(@Field("id") String account, @Field("pw") String password, @Field("parameter") String holdid, @Field("timestamp") String
                timestamp, @Field("mac") String mac);

        //hylib user
        @FormUrlEncoded
        @POST("hylib_api/hylib_login")
        Call<CommonResponse> hylibLogin(@Field("account") String account, @Field("password") String password, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Checkout form: barcode, account, password and platform with the timestamp pair, answered
         * directly as BookingCheckOutFeedback.
         */
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_checkout")
        Call<BookingCheckOutFeedback> getHywebCheckout(@Field("barcode") String barcode, @Field("account") String account, @Field("password") String password,
                @Field("platform") String platform, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Same fields as getHywebCheckout, but the path is hyweb_checkoutV3 while the method is
         * named V2.
         */
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_checkoutV3")
        Call<BookingCheckOutFeedback> getHywebCheckoutV2(@Field("barcode") String barcode, @Field("account") String account, @Field("password") String password,
                @Field("platform") String platform, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Hold form: xdays and pickup are plain strings, so any validation of their values happens
         * on the server.
         */
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_hold")
        Call<BookingReserveFeedback> getHywebHold(@Field("account") String account, @Field("password") String password, @Field("barcode") String barcode,
                @Field("xdays") String xdays,
                @Field("pickup") String pickup,
                @Field("platform") String platform, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Same fields as getHywebHold; the path is hyweb_holdV3 while the method is named V2.
         */
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_holdV3")
        Call<BookingReserveFeedback> getHywebHoldV2(@Field("account") String account, @Field("password") String password, @Field("barcode") String barcode,
                @Field("xdays") String xdays,
                @Field("pickup") String pickup,
                @Field("platform") String platform, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Extends the hold fields with email before platform and the timestamp pair.
         */
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_apply_process_add")
        Call<BookingReserveFeedback> getHywebRetrieval(@Field("account") String account, @Field("password") String password, @Field("barcode") String barcode,
                @Field("xdays") String xdays,
                @Field("pickup") String pickup, @Field("email") String email,
                @Field("platform") String platform, @Field("timestamp") String timestamp, @Field("mac") String mac);


        /**
         * GET with only the barcode in the query; no timestamp or mac is sent.
         */
        @GET("nlpi_api/hyweb_book_statusV3")
        Call<BookingBookStatusFeedback> getHywebBookStatus(@Query("barcode") String barcode);

        /**
         * A GET that still carries timestamp and mac, as query parameters next to account.
         */
        @GET("nlpi_api/hyweb_holdlist")
        Call<BookingReserveListFeedback> getHywebHoldList(@Query("account") String account, @Query("timestamp") String timestamp, @Query("mac") String mac);

        /**
         * Like getHywebHoldList with the password added to the query.
         */
        @GET("nlpi_api/hyweb_holdlistV3")
        Call<BookingReserveListFeedback> getHywebHoldListV3(@Query("account") String account, @Query("password") String password,
                @Query("timestamp") String timestamp,
                @Query("mac") String mac);


        /**
         * Form POST that sends the caller's app token in the appToken field next to account and
         * password.
         */
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_holdlistV4")
        Call<BookingReserveListFeedback> getHywebHoldListV4(@Field("account") String account, @Field("password") String password,
                @Field("appToken") String token,
                @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * Form POST with account, password and the timestamp pair; answered as
         * BookingRetrievalListFeedback.
         */
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_my_process")
        Call<BookingRetrievalListFeedback> getHywebRetrievalList(@Field("account") String account, @Field("password") String password, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * GET with account and password in the query; the method named V2 reaches the
         * hyweb_user_statusV3 path.
         */
        @GET("nlpi_api/hyweb_user_statusV3")
        Call<BookingUserStatusFeedback> getHywebUserStatusV2(@Query("account") String account, @Query("password") String password);

        /**
         * Same query fields as getHywebUserStatusV2, at the unversioned path.
         */
        @GET("nlpi_api/hyweb_user_status")
        Call<BookingUserStatusFeedback> getHywebUserStatus(@Query("account") String account, @Query("password") String password);

        /**
         * Whitelist check for one barcode with the timestamp pair.
         */
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_whitelist")
        Call<BookingWhiteListFeedback> getHywebWhiteList(@Field("barcode") String barcode, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Renew form: account, password, barcode, platform and the timestamp pair.
         */
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_renew")
        Call<BookingRenewFeedback> getHywebRenew(@Field("account") String account, @Field("password") String password, @Field("barcode") String barcode,
                @Field("platform") String platform,
                @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Same fields as getHywebRenew; the path is hyweb_renewV3 while the method is named V2.
         */
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_renewV3")
        Call<BookingRenewFeedback> getHywebRenewV2(@Field("account") String account, @Field("password") String password, @Field("barcode") String barcode,
                @Field("platform") String platform,
                @Field("timestamp") String timestamp, @Field("mac") String mac);

        //其他：四大類、分館資料
        @GET("nlpi_api/hyweb_activityinforss")
        Call<AnnounceFeedback> getHywebActivityinforss();

        /**
         * No-argument GET answered directly as AnnounceFeedback, like getHywebActivityinforss.
         */
        @GET("nlpi_api/hyweb_newsrss")
        Call<AnnounceFeedback> getHywebNewsrss();

        /**
         * Only the timestamp pair is sent; the array comes back wrapped in CommonArrayResponse.
         */
        @FormUrlEncoded
        @POST("api/get_exh_list")
        Call<CommonArrayResponse> getBookFairsData(@Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Only the timestamp pair; wrapped array reply.
         */
        @FormUrlEncoded
        @POST("api/get_link")
        Call<CommonArrayResponse> getLinksData(@Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Only the timestamp pair; the single object comes back wrapped in CommonResponse.
         */
        @FormUrlEncoded
        @POST("api/get_info")
        Call<CommonResponse> getLibrariesInfo(@Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * No-argument GET answered directly as PavilionInfoFeedback.
         */
        @GET("api/get_pavilion_info")
        Call<PavilionInfoFeedback> getPavilionInfo();

        /**
         * No-argument GET whose array is wrapped in CommonArrayResponse.
         */
        @GET("api/get_error_list")
        Call<CommonArrayResponse> getErrorList();
        //book

        @FormUrlEncoded
        @POST("api/search_by_isbn")
        Call<CommonArrayResponse> searchByISBN(@Field("isbn") String isbn, @Field("login_token") String loginToken, @Field("device_id") String deviceId,
                @Field("platform") String platform, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * Keyword, platform and the timestamp pair as form fields.
         */
        @FormUrlEncoded
        @POST("api/search_by_keyword")
        Call<CommonArrayResponse> searchByKeyword(@Field("keyword") String keyword, @Field("platform") String platform, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * Same shape as searchByKeyword with the author field.
         */
        @FormUrlEncoded
        @POST("api/search_by_author")
        Call<CommonArrayResponse> searchByAuthor(@Field("author") String author, @Field("platform") String platform, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * The method named searchByIRN posts to search_by_irnV4 with credentials, login token and
         * device id.
         */
        @FormUrlEncoded
        @POST("api/search_by_irnV4")
        Call<CommonResponse> searchByIRN(@Field("irn") String irn, @Field("account") String account, @Field("password") String password,
                @Field("login_token") String loginToken, @Field("device_id") String deviceId,
                @Field("platform") String platform, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * Same fields as searchByIRN, sent to search_by_irnV2.
         */
        @FormUrlEncoded
        @POST("api/search_by_irnV2")
        Call<CommonResponse> searchByIRNV2(@Field("irn") String irn, @Field("account") String account, @Field("password") String password,
                @Field("login_token") String loginToken, @Field("device_id") String deviceId,
                @Field("platform") String platform, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * Barcode lookup with login token, device id and platform; the reply is a CommonResponse.
         */
        @FormUrlEncoded
        @POST("api/search_by_barcode")
        Call<CommonResponse> searchByBarcode(@Field("barcode") String barcode, @Field("login_token") String loginToken, @Field("device_id") String deviceId,
                @Field("platform") String platform, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * Account and barcode with the timestamp pair; answered directly as FindBookFeedback.
         */
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_findbook")
        Call<FindBookFeedback> getHywebFindbook(@Field("account") String account, @Field("barcode") String barcode, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * Beacon lookup by major and minor, with device id, login token and the timestamp pair.
         */
        @FormUrlEncoded
        @POST("api/get_beacon")
        Call<CommonArrayResponse> getBeaconsPushInfo(@Field("major") String major, @Field("minor") String minor, @Field("device_id") String deviceId,
                @Field("login_token") String
                        loginToken,
                @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * The first form field is id even though the parameter is named lastUpdate; lat and lng
         * are doubles that Retrofit writes as text.
         */
        @FormUrlEncoded
        @POST("api/get_geofence")
        Call<CommonArrayResponse> getGeoFence(@Field("id") String lastUpdate, @Field("lat") double lat, @Field("lng") double lng,
                @Field("data") String data, @Field("device_id") String deviceId,
                @Field("login_token") String loginToken, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Position as doubles plus a plan id; the wrapped array lists guides.
         */
        @FormUrlEncoded
        @POST("api/get_theme_guide")
        Call<CommonArrayResponse> getThemeGuides(@Field("lat") double lat, @Field("lng") double lng, @Field("planid") String planid, @Field("timestamp") String
                timestamp, @Field("mac") String mac);

        /**
         * The beacon's own hardware address goes in beacon_mac, keeping the mac field for the
         * getMacStr string.
         */
        @FormUrlEncoded
        @POST("api/set_beacon")
        Call<SetBeaconBatteryResponse> setBeaconBattery(@Field("beacon_mac") String beacon_mac, @Field("voltage") String voltage,
                @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * GET with keyword and platform in the query; answered directly as MoodRecommendFeedback.
         */
        @GET("nlpi_api/search_wk9_keywords")
        Call<MoodRecommendFeedback> searchWk9ByKeyword(@Query("keyword") String keyword, @Query("platform") String platform);

        @GET("nlpi_api/get_wk9_category")
        Call<BookRecommendFeedback> getWk9Category(@Query("gender") String gender, @Query("age") String age, @Query("category") String category, @Query("platform") String
                platform);

        @GET("nlpi_api/get_wk9_recommend")
        Call<BookRecommendFeedback> getWk9Recommend(@Query("gender") String gender, @Query("age") String age, @Query("platform") String platform);

        @FormUrlEncoded
        @POST("wk9_api/get_wk9_feeling_recommend")
        Call<BookRecommendFeedback> getWk9FeelingRecommend(@Field("gender") String gender, @Field("age") String age, @Field("feeling") String feeling,
                @Field("timestamp") String timestamp, @Field("mac") String mac);

        @FormUrlEncoded
        @POST("wk9_api/get_feeling_rank")
        Call<BookRecommendFeedback> getFeelingRank(@Field("feeling") String feeling, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Only the timestamp pair; answered directly as GetWtcFeedback.
         */
        @FormUrlEncoded
        @POST("api/get_wtc")
        Call<GetWtcFeedback> getPatternFile(@Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Form POST with just the barcode field, no timestamp pair.
         */
        @FormUrlEncoded
        @POST("nlpi_api/get_wk9_barcode")
        Call<SearchByWk9BarcodeFeedback> searchByWk9Barcode(@Field("barcode") String barcode);

        /**
         * GET with irn and platform in the query.
         */
        @GET("nlpi_api/get_wk9_irn")
        Call<BookRecommendIrnResponse> getWk9Irn(@Query("irn") String irn, @Query("platform") String platform);

        /**
         * GET with book_id, age and gender; the array reply is wrapped in CommonArrayResponse.
         */
        @GET("nlpi_api/set_wk9_record")
        Call<CommonArrayResponse> setWk9Record(@Query("book_id") String book_id, @Query("age") String age, @Query("gender") String gender);

        /**
         * Only the timestamp pair; wrapped array reply.
         */
        @FormUrlEncoded
        @POST("api/get_room_online")
        Call<CommonArrayResponse> getRoomOnline(@Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Only the timestamp pair; wrapped array reply.
         */
        @FormUrlEncoded
        @POST("api/get_room_register")
        Call<CommonArrayResponse> getRoomRegister(@Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * ar_id with the timestamp pair; wrapped array reply.
         */
        @FormUrlEncoded
        @POST("api/get_ar_pattern")
        Call<CommonArrayResponse> getArPattern(@Field("ar_id") String ar_id, @Field("timestamp") String timestamp, @Field("mac") String mac);

        //wk9
        @Multipart
        @POST("wk9_api/upload_cover_image")
        Call<CommonResponse> uploadCoverImage(@Part("u_id") RequestBody uId, @Part("isbn") RequestBody isbn, @Part MultipartBody.Part cover, @Part("timestamp") RequestBody
                timestamp,
                @Part("mac") RequestBody mac);

        /**
         * u_id with the timestamp pair; the single object is wrapped in CommonResponse.
         */
        @FormUrlEncoded
        @POST("wk9_api/get_user_status")
        Call<CommonResponse> getUserStatus(@Field("u_id") String u_id, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * u_id and monster_type with the timestamp pair; answered directly as SetMonsterResult.
         */
        @FormUrlEncoded
        @POST("wk9_api/set_default_monster")
        Call<SetMonsterResult> setDefaultMonster(@Field("u_id") String u_id, @Field("monster_type") String monster_type, @Field("timestamp") String timestamp,
                @Field("mac")
                        String mac);

        /**
         * u_id with the timestamp pair; wrapped single object.
         */
        @FormUrlEncoded
        @POST("wk9_api/user_book_study")
        Call<CommonResponse> getUserBookStudy(@Field("u_id") String u_id, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * u_id with the timestamp pair; wrapped array of recommended books.
         */
        @FormUrlEncoded
        @POST("wk9_api/get_group_recommand_book")
        Call<CommonArrayResponse> getGroupRecommandBook(@Field("u_id") String u_id, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * u_id, irn, feeling_title and monster_title with the timestamp pair.
         */
        @FormUrlEncoded
        @POST("wk9_api/user_readed_book_by_name")
        Call<CommonResponse> setUserReadedBook(@Field("u_id") String u_id, @Field("irn") String irn, @Field("feeling_title") String feeling_title,
                @Field("monster_title") String
                        monster_title, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * u_id and group_title with the timestamp pair; the caller receives the CommonResponse
         * itself.
         */
        @FormUrlEncoded
        @POST("wk9_api/create_study_group")
        Call<CommonResponse> createStudyGroup(@Field("u_id") String u_id, @Field("group_title") String group_title, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Same fields as createStudyGroup at update_group_info.
         */
        @FormUrlEncoded
        @POST("wk9_api/update_group_info")
        Call<CommonResponse> updateGroupInfo(@Field("u_id") String u_id, @Field("group_title") String group_title, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * u_id with the timestamp pair; answered directly as GroupInfoResponse.
         */
        @FormUrlEncoded
        @POST("wk9_api/get_group_info")
        Call<GroupInfoResponse> getGroupInfo(@Field("u_id") String u_id, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * u_id and irn with the timestamp pair; wrapped reply.
         */
        @FormUrlEncoded
        @POST("wk9_api/user_add_book_study")
        Call<CommonResponse> userAddBookStudy(@Field("u_id") String u_id, @Field("irn") String irn, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * Adds a like field to u_id and irn.
         */
        @FormUrlEncoded
        @POST("wk9_api/give_book_like")
        Call<CommonResponse> giveBookLike(@Field("u_id") String u_id, @Field("irn") String irn, @Field("like") String like, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Adds a feeling field to u_id and irn.
         */
        @FormUrlEncoded
        @POST("wk9_api/give_book_feeling")
        Call<CommonResponse> giveBookFeeling(@Field("u_id") String u_id, @Field("irn") String irn, @Field("feeling") String feeling, @Field("timestamp") String timestamp, @Field("mac") String
                mac);

        /**
         * u_id and irn posted to recommand_book_to_group.
         */
        @FormUrlEncoded
        @POST("wk9_api/recommand_book_to_group")
        Call<CommonResponse> RecommandBookGroup(@Field("u_id") String u_id, @Field("irn") String irn, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * u_id and irn posted to user_remove_book_study.
         */
        @FormUrlEncoded
        @POST("wk9_api/user_remove_book_study")
        Call<CommonResponse> userRemoveBookStudy(@Field("u_id") String u_id, @Field("irn") String irn, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * u_id and group_token with the timestamp pair.
         */
        @FormUrlEncoded
        @POST("wk9_api/adding_user_to_group")
        Call<CommonResponse> addingUserToGroup(@Field("u_id") String u_id, @Field("group_token") String group_token, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * u_id with the timestamp pair; answered directly as GroupQrcodeResult.
         */
        @FormUrlEncoded
        @POST("wk9_api/get_group_qrcode")
        Call<GroupQrcodeResult> getGroupQrcode(@Field("u_id") String u_id, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * u_id with the timestamp pair; wrapped reply.
         */
        @FormUrlEncoded
        @POST("wk9_api/quit_group")
        Call<CommonResponse> quitGroup(@Field("u_id") String u_id, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * u_id, irn and category_id with the timestamp pair.
         */
        @FormUrlEncoded
        @POST("wk9_api/user_update_category")
        Call<CommonResponse> userUpdateCategory(@Field("u_id") String u_id, @Field("irn") String irn, @Field("category_id") String category_id,
                @Field("timestamp") String
                        timestamp, @Field("mac") String mac);

        /**
         * No timestamp pair; userCount is an int, so Retrofit writes it as decimal text (3 becomes
         * 3), and bookingParticipants is the single space-joined string built by setLogIspace.
         */
        @FormUrlEncoded
        @POST("api/get_log_ispace")
        Call<CommonResponse> setLogIspace(@Field("hostAccount") String hostAccount, @Field("hostName") String hostName, @Field("bookingCode") String
                bookingCode, @Field("bookingEndDate") String bookingEndDate,
                @Field("bookingStartDate") String bookingStartDate, @Field("createDate") String createDate, @Field("lastModifyDate") String
                lastModifyDate, @Field("status") String status,
                @Field("userCount") int userCount, @Field("violationStatus") String violationStatus, @Field("mainResourceCateCode") String
                mainResourceCateCode, @Field("bookingParticipants") String bookingParticipants);

        /**
         * book_id, categories and main_category with the timestamp pair; answered as
         * LogoutResponse.
         */
        @FormUrlEncoded
        @POST("wk9_api/children_book_category")
        Call<LogoutResponse> setChildrenBookCategory(@Field("book_id") String book_id, @Field("categories") String categories, @Field("main_category") String main_category,
                @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * id, bn_id and no with the timestamp pair; wrapped reply.
         */
        @FormUrlEncoded
        @POST("api/record_bookshelf_by_id")
        Call<CommonResponse> recordBookshelf(@Field("id") String id, @Field("bn_id") String bn_id, @Field("no") String no,
                @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        //qrcode shelf
        @FormUrlEncoded
        @POST("api/shelf_query_by_barcode")
        Call<CommonArrayResponse> shelfQueryByBarcode(@Field("u_barcode") String u_barcode, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * holdno with the timestamp pair; the single object is wrapped in CommonResponse.
         */
        @FormUrlEncoded
        @POST("api/shelf_light_by_holdno")
        Call<CommonResponse> shelfLightByHoldno(@Field("holdno") String holdno, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * holdno with the timestamp pair; here the reply is a wrapped array.
         */
        @FormUrlEncoded
        @POST("api/shelf_open_by_holdno")
        Call<CommonArrayResponse> shelfOpenByHoldno(@Field("holdno") String holdno, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Only the timestamp pair; wrapped array reply.
         */
        @FormUrlEncoded
        @POST("api/get_open_box")
        Call<CommonArrayResponse> getOpenBox(@Field("timestamp") String timestamp, @Field("mac") String mac);


        /**
         * Only the timestamp pair; wrapped array of room devices.
         */
        @FormUrlEncoded
        @POST("api/get_room_device_list")
        Call<CommonArrayResponse> getRoomDeviceList(@Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Only the timestamp pair; answered directly as DeviceAutoResponse.
         */
        @FormUrlEncoded
        @POST("api/get_room_device_auto")
        Call<DeviceAutoResponse> getRoomDeviceAuto(@Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Same shape as getRoomDeviceAuto at the auto_close path.
         */
        @FormUrlEncoded
        @POST("api/get_room_device_auto_close")
        Call<DeviceAutoResponse> getRoomDeviceAutoClose(@Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * room, addr and value passed through as form fields with the timestamp pair.
         */
        @FormUrlEncoded
        @POST("api/get_room_device_controller")
        Call<DeviceAutoResponse> getRoomDeviceController(@Field("room") String room, @Field("addr") String addr, @Field("value") String value,
                @Field("timestamp") String timestamp, @Field("mac") String
                mac);

    }

    /**
     * Account, login and collection endpoints on the main Retrofit; every method here is a form
     * POST carrying the timestamp and mac fields.
     */
    interface UserInfoService {

        /**
         * The mac value arrives in a parameter named token; the form field name is still mac.
         */
        @FormUrlEncoded
        @POST("api/login")
        Call<CommonResponse> login(@Field("account") String account,
                @Field("password") String password,
                @Field("reg_id") String regID,
                @Field("device_id") String deviceID,
                @Field("timestamp") String timestamp,
                @Field("mac") String token);

        /**
         * The first argument fills the login_token field; nlpiLogout passes its account value
         * here.
         */
        @FormUrlEncoded
        @POST("api/logout")
        Call<LogoutResponse> logout(@Field("login_token") String loginToken, @Field("device_id") String deviceID, @Field("timestamp") String timestamp, @Field("mac") String
                token);

        /**
         * login_token, device_id and reg_id with the timestamp pair; reply is a wrapped array.
         */
        @FormUrlEncoded
        @POST("api/check_login")
        Call<CommonArrayResponse> checkLogin(@Field("login_token") String loginToken, @Field("device_id") String deviceID, @Field("reg_id") String
                regID, @Field("timestamp") String
                timestamp, @Field("mac") String token);

        /**
         * Form fields qrcode and account with the timestamp pair; answered directly as
         * QrcodeLoginData.
         */
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_qrcode_login")
        Call<QrcodeLoginData> qrcodeLogin(@Field("qrcode") String qrcode, @Field("account") String account, @Field("timestamp") String timestamp,
                @Field("mac") String mac);



        /**
         * account and password with the timestamp pair; wrapped array of loans.
         */
        @FormUrlEncoded
        @POST("api/get_user_borrowed")
        Call<CommonArrayResponse> getUserBorrowed(@Field("account") String account,
                @Field("password") String password,
                @Field("timestamp") String timestamp,
                @Field("mac") String token);

        /**
         * Same fields as getUserBorrowed at get_user_borrowedV2.
         */
        @FormUrlEncoded
        @POST("api/get_user_borrowedV2")
        Call<CommonArrayResponse> getUserBorrowedV2(@Field("account") String account,
                @Field("password") String password,
                @Field("timestamp") String timestamp,
                @Field("mac") String token);

        /**
         * item, platform, login_token and device_id with the timestamp pair.
         */
        @FormUrlEncoded
        @POST("api/send_app_log")
        Call<CommonArrayResponse> sendAppLog(@Field("item") String item, @Field("platform") String platform, @Field("login_token") String loginToken, @Field("device_id") String
                device_id, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * irn, id, isbn, head, login_token and device_id with the timestamp pair; answered
         * directly as AddFavoriteResponse.
         */
        @FormUrlEncoded
        @POST("api/favorite")
        Call<AddFavoriteResponse> addToFavorite(@Field("irn") String irn,
                @Field("id") String id,
                @Field("isbn") String isbn,
                @Field("head") String head,
                @Field("login_token") String loginToken,
                @Field("device_id") String deviceId,
                @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * login_token and device_id with the timestamp pair; wrapped array reply.
         */
        @FormUrlEncoded
        @POST("api/get_favorite")
        Call<CommonArrayResponse> getFavorite(@Field("login_token") String loginToken, @Field("device_id") String deviceId,
                @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * account and password with the timestamp pair; wrapped array reply.
         */
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_collection_list")
        Call<CommonArrayResponse> getCollectionList(@Field("account") String account, @Field("password") String password,
                @Field("timestamp") String timestamp,
                @Field("mac") String mac);


        /**
         * readercode and cate_id with the timestamp pair.
         */
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_tag_info")
        Call<CommonArrayResponse> getTagInfo(@Field("readercode") String reader_code, @Field("cate_id") String cat_id, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * readercode with the timestamp pair.
         */
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_tag_list")
        Call<CommonArrayResponse> getTagList(@Field("readercode") String reader_code, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * The password is sent in a field named passwd, unlike the password field the other
         * endpoints use.
         */
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_user_block")
        Call<UserBlockResponse> getUserBlock(@Field("username") String username, @Field("passwd") String password,
                @Field("timestamp") String timestamp,
                @Field("mac") String mac);


        /**
         * Category chosen by cate_name rather than cate_id, together with account, password,
         * readercode and irn.
         */
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_tag_combind_add")
        Call<AddTagFeedback> addTag(@Field("account") String account, @Field("password") String password, @Field("readercode") String readerCode, @Field("cate_name") String
                cate_name,
                @Field("irn") String irn, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * readercode, cate_id and irn with the timestamp pair; wrapped single reply.
         */
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_tag_remove")
        Call<CommonResponse> removeCollectionTag(@Field("readercode") String reader_code, @Field("cate_id") String cat_id, @Field("irn") String irn,
                @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * account, password and collection_id with the timestamp pair.
         */
        @FormUrlEncoded
        @POST("nlpi_api/hyweb_collection_cate_remove")
        Call<CommonResponse> removeTag(@Field("account") String account, @Field("password") String password, @Field("collection_id") String collectionID,
                @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        //hylib user

        @FormUrlEncoded
        @POST("hylib_api/hylib_get_collection")
        Call<CommonArrayResponse> getTag(@Field("appToken") String appToken, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * datatype, tag and appToken with the timestamp pair; wrapped array reply.
         */
        @FormUrlEncoded
        @POST("hylib_api/hylib_get_collection_list")
        Call<CommonArrayResponse> getCollection(@Field("datatype") String datatype, @Field("tag") String tag, @Field("appToken") String token, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * cate_id and appToken with the timestamp pair.
         */
        @FormUrlEncoded
        @POST("hylib_api/hylib_get_collection_tag_list")
        Call<CommonArrayResponse> getCollectionTagList(@Field("cate_id") String cate_id, @Field("appToken") String appToken, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * cate_id with the new cate_name and appToken; answered as NormalResponse.
         */
        @FormUrlEncoded
        @POST("hylib_api/hylib_edit_collection_tag")
        Call<NormalResponse> editTag(@Field("cate_id") String cate_id, @Field("cate_name") String cate_name, @Field("appToken") String appToken, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * appToken, irn and cate_id; removes one entry from one category.
         */
        @FormUrlEncoded
        @POST("hylib_api/hylib_delete_collection_book")
        Call<NormalResponse> deleteCollectionTag(@Field("appToken") String appToken, @Field("irn") String irn, @Field("cate_id") String cate_id, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * cate_id and appToken at the singular hylib_delete_collection path.
         */
        @FormUrlEncoded
        @POST("hylib_api/hylib_delete_collection")
        Call<NormalResponse> deleteTag(@Field("cate_id") String cate_id, @Field("appToken") String appToken, @Field("timestamp") String timestamp, @Field("mac") String mac);


        /**
         * appToken, irn and isRead; the wrapped array is what the caller receives.
         */
        @FormUrlEncoded
        @POST("hylib_api/hylib_collection_situation")
        Call<CommonArrayResponse> setReadStatus(@Field("appToken") String appToken, @Field("irn") String irn, @Field("isRead") String isRead, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * isPub is a String field; saveCollection fills it with the literal 1.
         */
        @FormUrlEncoded
        @POST("hylib_api/hylib_collection_save")
        Call<NormalBoolResponse> saveCollection(@Field("appToken") String appToken, @Field("irn") String irn, @Field("isPub") String isPub, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * appToken, irn and cate_name; answered as NormalBoolResponse.
         */
        @FormUrlEncoded
        @POST("hylib_api/hylib_save_collection_tag")
        Call<NormalBoolResponse> saveTagFavorite(@Field("appToken") String appToken, @Field("irn") String irn, @Field("cate_name") String cate_name, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * appToken and irn at the plural hylib_delete_collections path.
         */
        @FormUrlEncoded
        @POST("hylib_api/hylib_delete_collections")
        Call<CommonArrayResponse> deleteCollection(@Field("appToken") String appToken, @Field("irn") String irn, @Field("timestamp") String timestamp, @Field("mac") String mac);
    }

    /**
     * Space booking, kiosk and member endpoints on getRetrofitSpace. Apart from userAuth, which
     * uses the timestamp pair, these carry authToken, as a query parameter on the GETs and as a
     * header on the PUTs and POSTs.
     */
    interface SpaceService {

        /**
         * The leading slash makes Retrofit resolve this path from the host root of the space base
         * URL, while the other SpaceService paths are resolved relative to the base URL's own
         * path.
         */
        @FormUrlEncoded
        @Headers("Content-Type: application/x-www-form-urlencoded")
        @PUT("/rest/nlpi/member/user/verificationLogs/link")
        Call<QrcodeLoginData> qrcodeLoginSpace(@Header("authToken") String authToken,
                @Field("verificationCode") String code,
                @Field("memberAccount") String memberAccount,
                @Field("type") String type);

        /**
         * memberAccount with the timestamp pair as form fields; no authToken.
         */
        @FormUrlEncoded
        @POST("rest/nlpi/auth/user/authentication/userAuth")
        Call<UserAuthData> userAuth(@Field("memberAccount") String memberAccount, @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * GET with authToken, allCate and bookingMode in the query; the JSON array maps straight
         * to ResourceCategory[].
         */
        @GET("rest/nlpi/council/user/resourceCates")
        Call<ResourceCategory[]> resourceCategory(@Query("authToken") String authToken, @Query("allCate") boolean allCate, @Query("bookingMode") String bookingMode);

        /**
         * cateId fills the path; authToken and the booking window go in the query.
         */
        @GET("rest/nlpi/council/user/resourceAndBookings/{cateId}/available")
        Call<ResourceBooking[]> resourceAndBookings(@Path("cateId") String cateId, @Query("authToken") String authToken,
                @Query("bookingStartDate") String bookingStartDate,
                @Query("bookingEndDate") String bookingEndDate);

        /**
         * The parameters named bookingStartDate and bookingEndDate are sent under the query keys
         * queryStartDate and queryEndDate.
         */
        @GET("rest/nlpi/council/user/resourceCates/{cateId}/openingHours")
        Call<OpeningHours[]> getOpeningHours(@Path("cateId") String cateId, @Query("authToken") String authToken,
                @Query("queryStartDate") String bookingStartDate,
                @Query("queryEndDate") String bookingEndDate);

        /**
         * authToken, booking window and cateCode in the query; one ResourceBooking comes back.
         */
        @GET("rest/nlpi/council/user/resourceAndBookings/availableOnRandom")
        Call<ResourceBooking> resourceAndBookingsRandom(@Query("authToken") String authToken,
                @Query("bookingStartDate") String bookingStartDate,
                @Query("bookingEndDate") String bookingEndDate,
                @Query("cateCode") String cateCode);

        /**
         * authToken and cateId in the query; answered as AvailableCountData.
         */
        @GET("rest/nlpi/council/user/resourceAndBookings/currentAvailable/count")
        Call<AvailableCountData> getCurrentAvailableCount(@Query("authToken") String authToken,
                @Query("cateId") String cateId);

        /**
         * rid fills the path; authToken in the query.
         */
        @GET("rest/nlpi/council/user/resources/{rid}")
        Call<ResourceBooking> getRoomInfo(@Path("rid") String rid,
                @Query("authToken") String authToken);

        /**
         * The BookingData object is converted into the request body by the space Retrofit's
         * converter; authToken travels as a header.
         */
        @POST("rest/nlpi/council/user/bookings")
        Call<BookingResult> bookings(@Header("authToken") String authToken, @Body BookingData body);

        /**
         * authToken and pageSize in the query; the int page size is written as decimal text.
         */
        @GET("rest/nlpi/council/user/bookings/latest")
        Call<BookingResult[]> getBookingRecord(@Query("authToken") String authToken, @Query("pageSize") int pageSize);

        /**
         * Same query fields as getBookingRecord at participant/latest.
         */
        @GET("rest/nlpi/council/user/bookings/participant/latest")
        Call<BookingResult[]> getBookingRecordParticipant(@Query("authToken") String authToken, @Query("pageSize") int pageSize);

        /**
         * The path segment {param} receives the account value from getBookingUserInfo.
         */
        @GET("rest/nlpi/member/user/accounts/param/{param}")
        Call<BookingUserInfo[]> getBookingUserInfo(@Path("param") String param, @Query("authToken") String authToken);

        /**
         * PUT with bid in the path and authToken as a header; the status change is named by the
         * last path segment.
         */
        @PUT("rest/nlpi/council/user/bookings/{bid}/status/cancel")
        Call<BookingResult> reserveCancel(@Path("bid") String bid, @Header("authToken") String authToken);

        /**
         * Same PUT pattern with the useStart segment.
         */
        @PUT("rest/nlpi/council/user/bookings/{bid}/status/useStart")
        Call<BookingResult> useStart(@Path("bid") String bid, @Header("authToken") String authToken);

        /**
         * Same PUT pattern with the tempLeave segment.
         */
        @PUT("rest/nlpi/council/user/bookings/{bid}/status/tempLeave")
        Call<BookingResult> tempLeave(@Path("bid") String bid, @Header("authToken") String authToken);

        /**
         * Same PUT pattern with the useTerminate segment.
         */
        @PUT("rest/nlpi/council/user/bookings/{bid}/status/useTerminate")
        Call<BookingResult> useTerminate(@Path("bid") String bid, @Header("authToken") String authToken);

        /**
         * PUT to acDevice/open for booking bid with the authToken header.
         */
        @PUT("rest/nlpi/council/user/bookings/{bid}/acDevice/open")
        Call<SpaceCommonResponse> acDeviceOpen(@Path("bid") String bid, @Header("authToken") String authToken);

        /**
         * PUT to acDevice/close for booking bid with the authToken header.
         */
        @PUT("rest/nlpi/council/user/bookings/{bid}/acDevice/close")
        Call<SpaceCommonResponse> acDeviceClose(@Path("bid") String bid, @Header("authToken") String authToken);

        /**
         * POST with cateCode in the query and authToken in a header; there are no form fields.
         */
        @POST("rest/nlpi/kiosk/user/ticketDispenserRecords/takeNo")
        Call<DispenserResult> takeNo(@Query("cateCode") String cateCode, @Header("authToken") String authToken);

        /**
         * authToken and pageSize in the query; this path ends with a slash.
         */
        @GET("rest/nlpi/kiosk/user/ticketDispenserRecords/")
        Call<DispenserResult[]> getDispenserRecord(@Query("authToken") String authToken, @Query("pageSize") int pageSize);

        /**
         * Shares its path with uncheckInTicketNosCateCode; only the filter key, configId, differs.
         */
        @GET("rest/nlpi/kiosk/user/ticketDispenserRecords/uncheckInTicketNos")
        Call<UncheckInTicketNos[]> uncheckInTicketNos(@Query("authToken") String authToken, @Query("configId") String configId);

        /**
         * Same path as uncheckInTicketNos with the filter under cateCode.
         */
        @GET("rest/nlpi/kiosk/user/ticketDispenserRecords/uncheckInTicketNos")
        Call<UncheckInTicketNos[]> uncheckInTicketNosCateCode(@Query("authToken") String authToken, @Query("cateCode") String cateCode);

        /**
         * PUT with rid in the path and authToken as a header, ending in status/checkin.
         */
        @PUT("rest/kiosk/user/ticketDispenserRecords/{rid}/status/checkin")
        Call<DispenserResult> checkDispenser(@Path("rid") String rid, @Header("authToken") String authToken);

        /**
         * PUT with rid in the path and authToken as a header, ending in status/cancel.
         */
        @PUT("rest/kiosk/user/ticketDispenserRecords/{rid}/status/cancel")
        Call<DispenserResult> cancelDispenser(@Path("rid") String rid, @Header("authToken") String authToken);

        @GET("rest/nlpi/council/user/suspensionRecords/current")
        Call<SuspensionResult> getSuspensionRecords(@Query("authToken") String authToken);

    }

    interface RecommendService {

        /**
         * Only f_id is sent.
         */
        @GET("books/recommend")
        Call<BookRecommendFeedback> getFeelingRank(@Query("f_id") String f_id);

        /**
         * gender, age and f_id; getWk9FeelingRecommend passes its feeling argument as f_id.
         */
        @GET("books/recommend")
        Call<BookRecommendFeedback> getWk9FeelingRecommend(@Query("gender") String gender, @Query("age") String age, @Query("f_id") String f_id);

        /**
         * gender, age and platform.
         */
        @GET("books/recommend")
        Call<BookRecommendFeedback> getWk9Recommend(@Query("gender") String gender, @Query("age") String age, @Query("platform") String platform);

        /**
         * gender, age, category and platform.
         */
        @GET("books/recommend")
        Call<BookRecommendFeedback> getWk9Category(@Query("gender") String gender, @Query("age") String age, @Query("category") String category,
                @Query("platform") String platform);

    }

    interface MissionService {

        /**
         * type, u_id and platform in the query; timestamp and mac in the body. getMission and
         * getRewards both call this method.
         */
        @FormUrlEncoded
        @POST("api/get_mission")
        Call<CommonArrayResponse> getMission(@Query("type") String type, @Query("u_id") String u_id, @Query("platform") String platform, @Field("timestamp") String timestamp,
                @Field("mac") String
                        mac);

        /**
         * m_id and u_id in the query; getNineGrids and getNineGridCollection both call this
         * method.
         */
        @FormUrlEncoded
        @POST("api/get_nine_grid")
        Call<CommonResponse> getNineGrids(@Query("m_id") String m_id, @Query("u_id") String u_id, @Field("timestamp") String timestamp, @Field("mac") String
                mac);

        /**
         * m_id, u_id and platform in the query; answered directly as RewardCollectFeedback.
         */
        @FormUrlEncoded
        @POST("api/get_mission_reward")
        Call<RewardCollectFeedback> getMissionReward(@Query("m_id") String m_id, @Query("u_id") String u_id, @Query("platform") String platform, @Field("timestamp")
                String
                timestamp, @Field("mac") String mac);

        /**
         * m_id, u_id and ng_code in the query; answered directly as MisCompleteData.
         */
        @FormUrlEncoded
        @POST("api/get_mission_complete")
        Call<MisCompleteData> getMissionComplete(@Query("m_id") String m_id, @Query("u_id") String u_id, @Query("ng_code") String ng_code, @Field("timestamp") String
                timestamp, @Field("mac") String mac);

        /**
         * m_id, u_id, lat, lng and f in the query, all as strings; the reply is wrapped in
         * CommonResponse.
         */
        @FormUrlEncoded
        @POST("api/get_mission_state")
        Call<CommonResponse> getMissionState(@Query("m_id") String m_id, @Query("u_id") String u_id, @Query("lat") String lat, @Query("lng") String lng, @Query("f") String f,
                @Field("timestamp") String timestamp, @Field("mac")
                        String mac);

        /**
         * m_id and u_id in the query; wrapped single reply.
         */
        @FormUrlEncoded
        @POST("api/get_mission_probability")
        Call<CommonResponse> getMissionProbability(@Query("m_id") String m_id, @Query("u_id") String u_id, @Field("timestamp") String timestamp,
                @Field("mac") String mac);

        /**
         * Adds ng_id to the getMissionComplete query fields and returns the same MisCompleteData
         * type.
         */
        @FormUrlEncoded
        @POST("api/set_collection_complete")
        Call<MisCompleteData> setCollectionComplete(@Query("m_id") String m_id, @Query("u_id") String u_id, @Query("ng_code") String ng_code, @Query("ng_id") String ng_id,
                @Field("timestamp") String timestamp, @Field("mac")
                        String mac);
    }

}
