/*
 * Central table of constants: the server address and the endpoint URLs built from it, Handler
 * message codes, broadcast actions, SharedPreferences names and keys, Intent extra keys and a
 * default coordinate pair. All URLs are concatenated once when the class is initialised. Every
 * broadcast, preference and Intent key carries the PKG_NAME prefix.
 */
package com.torrero.driving;

/**
 * Changing PKG_NAME renames every key built from it, so values already saved in SharedPreferences
 * under the old keys would no longer be found.
 */
public class Constants {
	//包名前缀
	public static final String PKG_NAME = "com.example.driving.";
	
	//全局常量
	public static final int MSG_GLOBAL_EXIT_COUNT = 100;
	
	//GPS信号超时
	public static final int MSG_GPS_TIME_OUT = 101;
	
	/**
	 * The server's host:port, from the system property cyapp.server; every URL below follows it.
	 */
	public static final String SERVER = System.getProperty("cyapp.server", "203.0.113.1:9980");
	
	//HTTP
	public static final String HTTP_AGENT = "http://" + SERVER + "/cyapp/cyagent/";
	
	/**
	 * Resolved at class initialisation: the cyapp.server property must be set before Constants is
	 * first touched, since later changes do not reach these static final strings. The
	 * service-terms page sits under the agent path, not under HTTP_HEAD.
	 */
	public static final String HTTP_SERVICE_TERMS = HTTP_AGENT + "fwtk.jsp";
	
	public static final String HTTP_HELP = "http://" + SERVER + "/cyapp/help/czzn.htm";
	
	//上传的图片
	public static final String HTTP_UPLOAD = "http://" + SERVER + "/cyapp/upload/";
	
	public static final String HTTP_HEAD = "http://" + SERVER + "/cyapp/custom/Client/";
	
	//查询违章高发信息
	public static final String HTTP_GET_ILLEGAL_INFOS = HTTP_HEAD + "getViolationHigh.do";
	
	//一键代办
	public static final String HTTP_ONE_KEY_AGENT = HTTP_HEAD + "customAgent.do";
	
	//每日油价
	public static final String HTTP_GET_OIL = HTTP_HEAD + "getOilprice.do";
	
	//查询客户信息
	public static final String HTTP_GET_CUSTOM = HTTP_HEAD + "getCustom.do";
	
	//查询服务商信息
	public static final String HTTP_GET_VENDOR = HTTP_HEAD + "getVendor.do";
	
	//查询服务商详细信息
	public static final String HTTP_GET_VENDOR_DETAIL = HTTP_HEAD + "getVendorInfo.do";
	
	//登录
	public static final String HTTP_CUSTOM_LOGIN = HTTP_HEAD + "customLogin.do";
	
	//游客登录
	public static final String HTTP_GUEST_LOGIN = HTTP_HEAD + "guestLogin.do";
	
	//客户绑定
	public static final String HTTP_CUSTOM_BIND = HTTP_HEAD + "customBind.do";
	
	//客户信息维护
	public static final String HTTP_UPDATE_CLIENT = HTTP_HEAD + "updateClient.do";
	
	//查询天气
	public static final String HTTP_GET_WEATHER = HTTP_HEAD + "getWeather.do";
	
	//修改密码
	public static final String HTTP_MODI_PASSWD = HTTP_HEAD + "modiPasswd.do";
	
	//重置密码
	public static final String HTTP_RESET_PASSWD = HTTP_HEAD + "resetPasswd.do";
	
	//意见反馈
	public static final String HTTP_FEEDBACK = HTTP_HEAD + "feedback.do";
	
	//我的评价
	public static final String HTTP_SUBMIT_MY_COMMENT = HTTP_HEAD + "evalVendor.do";
	
	public static final String HTTP_CUSTOM_LINE = HTTP_HEAD + "customLine.do";
	
	//获取违章行为详情
	public static final String HTTP_GET_VIOLATION = HTTP_HEAD + "getViolation.do";
	
	//获取会员活动
	public static final String HTTP_GET_MEMBER_ACT = HTTP_HEAD + "getMemberActivity.do";
	
	//默认坐标
	public static final double cs_lat = 28.234;
	
	/**
	 * Longitude half of the default coordinate, paired with cs_lat.
	 */
	public static final double cs_lng = 112.944;
	
	//位置变化广播
	public static final String BC_LOCATION_CHANGED = PKG_NAME + "bc_location_changed";
	
	//重置用户信息
	public static final String BC_RESET_USER_INFO = PKG_NAME + "bc_reset_user_info";
	
	//异步通讯
	public static final int MSG_HTTP_START = 200;//开始
	/**
	 * Codes 200 to 204 track one HTTP exchange. They differ from the 100-range global codes, so a
	 * single Handler can switch on msg.what for both groups.
	 */
	public static final int MSG_HTTP_FINISH = 201;
	public static final int MSG_HTTP_FAILURE = 202;//错误
	public static final int MSG_HTTP_TIMEOUT = 203;//超时
	public static final int MSG_HTTP_SUCCESS = 204;//成功
	
	//SharedPreference
	public static final String SP_TABLE_NAME = PKG_NAME + "sharedpreference";
	
	/**
	 * Preference keys are PKG_NAME plus a fixed suffix; for example SP_USER is
	 * com.example.driving.user.
	 */
	public static final String SP_USER = PKG_NAME + "user";
	
	public static final String SP_USER_PWD = PKG_NAME + "password";
	
	public static final String SP_GUEST = PKG_NAME + "guest";
	
	/**
	 * The start and end of a saved route are kept under two separate keys.
	 */
	public static final String SP_ROUTE_START = PKG_NAME + "routestart";
	
	public static final String SP_ROUTE_END = PKG_NAME + "routeend";
	
	//首次打开应用
	public static final String SP_FIRST_OPEN = PKG_NAME + "firstopen";
	
	//intent参数
	public static final String INTENT_WEB_URL = PKG_NAME + "web_url";
	
	/**
	 * Intent extra keys carry the same prefix, so sender and receiver must both use these
	 * constants for the extras to match.
	 */
	public static final String INTENT_WEB_NAME = PKG_NAME + "web_name";
	
	public static final String INTENT_LOGIN_FOR_GUEST = PKG_NAME + "login_for_guest";
	
	public static final String INTENT_SELLER_ID = PKG_NAME + "seller_id";
	
	/**
	 * The location point, name and address travel as three separate extras.
	 */
	public static final String INTENT_LOC_POINT = PKG_NAME + "event_location_point";
	
	public static final String INTENT_LOC_NAME = PKG_NAME + "event_location_name";
	
	public static final String INTENT_LOC_ADDR = PKG_NAME + "event_location_address";
	
	/**
	 * The image path list and the selected position are passed as two extras.
	 */
	public static final String INTENT_IMAGE_PATHS = PKG_NAME + "image_path";
	
	public static final String INTENT_IMAGE_POS = PKG_NAME + "image_pos";
	
	public static final String INTENT_AGENT_TYPE = PKG_NAME + "agent_type";
	
	public static final String INTENT_AGENT_NAME = PKG_NAME + "agent_name";
}
