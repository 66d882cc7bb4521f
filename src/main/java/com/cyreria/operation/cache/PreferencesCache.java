/*
 * Stores app settings and per-user data in Android SharedPreferences. App-wide values such as the
 * login account name, the auto-login flag, connection addresses and ports, debug settings, cached
 * meter JSON and topology strings go into one shared file. Profile fields, session and password go
 * into a separate preferences file named after the account. Per-user getters first read the
 * current account from the shared file, so saveLoginUser decides which user file they read. Writes
 * use commit and return its boolean result, except saveMeterMode, which uses apply.
 */
package com.cyreria.operation.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.model.UserInformation;
import com.cyreria.operation.protocol.util.ConvertUtil;

/**
 * Describe:提供基础的临时缓存功能
 */

public class PreferencesCache {

	/**
	 * Name of the shared preferences file that holds app-wide values.
	 */
	private static final String CACHE_SPL = "spl_cache";
	/**
	 * Default returned for string keys that were never saved.
	 */
	private static final String DEFAULT_STRING = "";
	private static final String KEY_LOGIN_USER = "login_user";
	private static final String KEY_LAST_LOGIN = "last_login_user";
	private static final String KEY_USER_SESSION = "user_session";
	private static final String KEY_AUTO_LOGIN = "remember_auto_login";
	private static final String KEY_USER_EMAIL = "user_email";
	private static final String KEY_USER_PHOTO = "user_photo";
	private static final String KEY_USER_MOBILE = "user_mobile";

	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USER_LOGIN_NAME = "user_login_name";
	public static final String KEY_MEASURE_POINT = "measure_point_information";

	private static final String KEY_USER_NO = "user_no";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_USER_COMPANY = "user_company_name";
	private static final String KEY_USER_OFFICE = "user_office_name";
	private static final String KEY_USER_ROLE_NAME = "user_role_name";
	private static final String KEY_USER_PASSWORD = "user_password";

	private static final String KEY_LAST_DISCERN_MODULE = "last_fault_discern_module_id";
	private static final String KEY_485_IP = "connect_485_ip";
	private static final String KEY_ETHERNET_IP = "connect_ethernet_ip";
	private static final String KEY_485_PORT = "connect_485_port";
	private static final String KEY_ETHERNET_PORT = "connect_ethernet_port";
	private static final String KEY_DEBUG_PROTOCAL = "debug_protocol";
	private static final String DEBUG_CONNECT_TYPE = "debug_connect_type";

	private static SharedPreferences getCachePreferences() {
		// The preferences are fetched on every call; nothing is held in a field.
		return SPLApplication.spl().getSharedPreferences(CACHE_SPL, Context.MODE_PRIVATE);
	}

	private static SharedPreferences getUserPreferences(String account) {
		// The account string is used as the preferences file name, so each account has its own
		// file of profile fields.
		return SPLApplication.spl().getSharedPreferences(account, Context.MODE_PRIVATE);
	}

	//最后一次识别的模块
	public static boolean saveLastFaultDiscernId(byte[] moduleId) {
		// Preferences have no byte-array type, so the ID is stored as a hex string and
		// lastFaultDiscern converts it back with hexString2Bytes.
		String moduleIdStr = ConvertUtil.bytes2HexString(moduleId);
		return getCachePreferences().edit().putString(KEY_LAST_DISCERN_MODULE, moduleIdStr).commit();
	}

	public static byte[] lastFaultDiscern() {
		return ConvertUtil.hexString2Bytes(getCachePreferences().getString(KEY_LAST_DISCERN_MODULE, DEFAULT_STRING));
	}

	//集中器拓扑信息
	public static boolean saveTopology(String moduleId, String data) {
		// The caller's moduleId is used directly as the key, in the same file as fixed keys like
		// login_user, so it must not equal one of them.
		return getCachePreferences().edit().putString(moduleId, data).commit();
	}

	public static String getTopology(String moduleId) {
		return getCachePreferences().getString(moduleId, DEFAULT_STRING);
	}

	//电表信息
	public static boolean saveMeasurePoint(String pointJson) {
		return getCachePreferences().edit().putString(KEY_MEASURE_POINT, pointJson).commit();
	}

	public static String getMeasurePoint() {
		return getCachePreferences().getString(KEY_MEASURE_POINT, "");
	}

	public static void saveMeterMode(boolean mode) {
		SharedPreferences.Editor editor = getCachePreferences().edit();
		// apply writes in the background and reports nothing, so this method returns void, unlike
		// the commit-based savers.
		editor.putBoolean("meter_mode_3761", mode);
		editor.apply();
	}

	public static boolean getMeterMode() {
		// Returns true when the flag was never saved.
		return getCachePreferences().getBoolean("meter_mode_3761",true);
	}

	//当前登录用户
	public static boolean saveLoginUser(String user) {
		SharedPreferences.Editor editor = getCachePreferences().edit();
		editor.putString(KEY_LOGIN_USER, user);
		return editor.commit();
	}

	public static String getLoginUser() {
		// Falls back to a fixed default account name when none is saved, so the per-user getters
		// always have a file to read.
		return getCachePreferences().getString(KEY_LOGIN_USER, "admin");
	}

	public static String getLoginUserNick(){
		// The nickname is the user-name field in the current account's file.
		return getUserPreferences(getLoginUser()).getString(KEY_USER_NAME,"");
	}

	public static boolean saveLastLoginUser(String lastLogin) {
		SharedPreferences.Editor editor = getCachePreferences().edit();
		editor.putString(KEY_LAST_LOGIN, lastLogin);
		return editor.commit();
	}

	public static boolean saveUserSession(String account, String userSession) {
		// A null or empty account means the current login user's file is used.
		account = TextUtils.isEmpty(account) ? getLoginUser() : account;
		return getUserPreferences(account).edit().putString(KEY_USER_SESSION, userSession).commit();
	}

	public static String getUserSession() {
		return getUserPreferences(getLoginUser()).getString(KEY_USER_SESSION, DEFAULT_STRING);
	}

	public static boolean saveUserPassword(String account, String password) {
		account = TextUtils.isEmpty(account) ? getLoginUser() : account;
		return getUserPreferences(account).edit().putString(KEY_USER_PASSWORD, password).commit();
	}

	public static String getUserPassword() {
		// Falls back to a fixed default string when no password is saved for the current account.
		return getUserPreferences(getLoginUser()).getString(KEY_USER_PASSWORD, "admin");
	}

	public static boolean autoLogin(boolean autoLogin) {
		SharedPreferences.Editor editor = getCachePreferences().edit();
		editor.putBoolean(KEY_AUTO_LOGIN, autoLogin);
		return editor.commit();
	}

	public static boolean isAutoLogin() {
		return getCachePreferences().getBoolean(KEY_AUTO_LOGIN, false);
	}

	//用户的基础信息

	public static String getLoginUserId() {
		return getUserPreferences(getLoginUser()).getString(KEY_USER_ID, DEFAULT_STRING);
	}

	public static String getLoginUserMobile() {
		return getUserPreferences(getLoginUser()).getString(KEY_USER_MOBILE, DEFAULT_STRING);
	}

	public static boolean saveUserPhotoURL(String photoURL) {
		return getUserPreferences(getLoginUser()).edit().putString(KEY_USER_PHOTO, photoURL).commit();
	}

	public static String getUserPhoneURL() {
		return getUserPreferences(getLoginUser()).getString(KEY_USER_PHOTO, DEFAULT_STRING);
	}

	public static boolean saveUserEmail(String email) {
		return getUserPreferences(getLoginUser()).edit().putString(KEY_USER_EMAIL, email).commit();
	}

	public static boolean saveUserName(String nickName) {
		return getUserPreferences(getLoginUser()).edit().putString(KEY_USER_NAME, nickName).commit();
	}

	public static boolean saveUserPhone(String phone) {
		return getUserPreferences(getLoginUser()).edit().putString(KEY_USER_MOBILE, phone).commit();
	}

	public static boolean saveUserInformation(String account, UserInformation userInformation) {
		account = TextUtils.isEmpty(account) ? getLoginUser() : account;
		// All ten profile fields are written in a single commit, so they are saved together or the
		// method returns false.
		SharedPreferences.Editor editor = getUserPreferences(account).edit();
		editor.putString(KEY_USER_ID, userInformation.getId());
		editor.putString(KEY_USER_LOGIN_NAME, userInformation.getLoginName());
		editor.putString(KEY_USER_NO, userInformation.getNo());
		editor.putString(KEY_USER_NAME, userInformation.getName());
		editor.putString(KEY_USER_EMAIL, userInformation.getEmail());
		editor.putString(KEY_USER_MOBILE, userInformation.getMobile());
		editor.putString(KEY_USER_PHOTO, userInformation.getPhoto());
		editor.putString(KEY_USER_COMPANY, userInformation.getCompanyName());
		editor.putString(KEY_USER_OFFICE, userInformation.getOfficeName());
		editor.putString(KEY_USER_ROLE_NAME, userInformation.getRoleNames());
		return editor.commit();
	}

	public static UserInformation getUserInformation() {
		String loginUser = getLoginUser();
		// Because getLoginUser falls back to a non-empty default, this is true only when an empty
		// string was saved as the login user.
		if (TextUtils.isEmpty(loginUser)) return null;
		SharedPreferences userPreferences = getUserPreferences(loginUser);
		UserInformation information = new UserInformation();
		information.setId(userPreferences.getString(KEY_USER_ID, DEFAULT_STRING));
		information.setLoginName(userPreferences.getString(KEY_USER_LOGIN_NAME, DEFAULT_STRING));
		information.setNo(userPreferences.getString(KEY_USER_NO, DEFAULT_STRING));
		information.setName(userPreferences.getString(KEY_USER_NAME, DEFAULT_STRING));
		information.setEmail(userPreferences.getString(KEY_USER_EMAIL, DEFAULT_STRING));
		information.setMobile(userPreferences.getString(KEY_USER_MOBILE, DEFAULT_STRING));
		information.setPhoto(userPreferences.getString(KEY_USER_PHOTO, DEFAULT_STRING));
		information.setCompanyName(userPreferences.getString(KEY_USER_COMPANY, DEFAULT_STRING));
		information.setOfficeName(userPreferences.getString(KEY_USER_OFFICE, DEFAULT_STRING));
		information.setRoleNames(userPreferences.getString(KEY_USER_ROLE_NAME, DEFAULT_STRING));
		return information;
	}

	public static boolean restoreUserInformation() {
		String loginUser = getLoginUser();
		if (TextUtils.isEmpty(loginUser)) return false;
		// The session is cleared in its own commit first; if the later commit fails, the session
		// stays cleared. The password and the auto-login flag are not touched.
		saveUserSession(loginUser, DEFAULT_STRING);
		SharedPreferences.Editor editor = getUserPreferences(loginUser).edit();
		// Keys are overwritten with empty strings rather than removed; readers get "" either way
		// because DEFAULT_STRING is their default.
		editor.putString(KEY_USER_ID, DEFAULT_STRING);
		editor.putString(KEY_USER_LOGIN_NAME, DEFAULT_STRING);
		editor.putString(KEY_USER_NO, DEFAULT_STRING);
		editor.putString(KEY_USER_NAME, DEFAULT_STRING);
		editor.putString(KEY_USER_EMAIL, DEFAULT_STRING);
		editor.putString(KEY_USER_MOBILE, DEFAULT_STRING);
		editor.putString(KEY_USER_PHOTO, DEFAULT_STRING);
		editor.putString(KEY_USER_COMPANY, DEFAULT_STRING);
		editor.putString(KEY_USER_OFFICE, DEFAULT_STRING);
		editor.putString(KEY_USER_ROLE_NAME, DEFAULT_STRING);
		return editor.commit();
	}

	public static boolean save485Ip(String ip) {
		return getCachePreferences().edit().putString(KEY_485_IP, ip).commit();
	}

	public static String get485Ip() {
		return getCachePreferences().getString(KEY_485_IP, "192.168.43.100");
	}

	public static boolean save485Port(String port) {
		// Ports are stored as strings, not ints, and each getter returns a fixed string default
		// when the key is unset.
		return getCachePreferences().edit().putString(KEY_485_PORT, port).commit();
	}

	public static String get485Port() {
		return getCachePreferences().getString(KEY_485_PORT, "8080");
	}

	public static boolean saveEthernetIp(String ip) {
		return getCachePreferences().edit().putString(KEY_ETHERNET_IP, ip).commit();
	}

	public static String getEthernetIp() {
		return getCachePreferences().getString(KEY_ETHERNET_IP, "192.168.43.1");
	}

	public static boolean saveEthernetPort(String port) {
		return getCachePreferences().edit().putString(KEY_ETHERNET_PORT, port).commit();
	}

	public static String getEthernetPort() {
		return getCachePreferences().getString(KEY_ETHERNET_PORT, "10008");
	}

	public static boolean saveDebugProtocol(String protocal) {
		return getCachePreferences().edit().putString(KEY_DEBUG_PROTOCAL, protocal).commit();
	}

	public static String getDebugProtocol() {
		return getCachePreferences().getString(KEY_DEBUG_PROTOCAL, DEFAULT_STRING);
	}

	public static boolean saveDebugConnectType(int connectType) {
		// Stored as an int; getDebugConnectType returns 1 when the key was never saved.
		return getCachePreferences().edit().putInt(DEBUG_CONNECT_TYPE, connectType).commit();
	}

	public static int getDebugConnectType() {
		return getCachePreferences().getInt(DEBUG_CONNECT_TYPE, 1);
	}
}
