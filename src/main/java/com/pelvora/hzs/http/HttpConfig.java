/*
 * Holds the app's REST endpoint table. Each constant is BASE_URL plus a path, and BASE_URL is read
 * once at class initialization from the system property hzs.api, with a built-in fallback.
 * Constants ending in "/" or "?type=" are prefixes that callers complete by appending an id or a
 * type value.
 */
package com.pelvora.hzs.http;

/**
 * http请求配置
 */
public class HttpConfig {
    // base
    public static final String BASE_URL = System.getProperty("hzs.api", "https://api.app.example");
	/**
	 * This is the only endpoint under /base; all the others use /v2.
	 */
	public static final String UPDATA = BASE_URL + "/base/android";

	// 留言
	public static final String MESSAGE = BASE_URL + "/v2/message/android";
	
	/*百科*/
	public static final String BAI_KE_ITEM = BASE_URL + "/v2/wiki?type=";
	/**
	 * The trailing slash means callers append the item id.
	 */
	public static final String BAI_KE_ITEM_DETAIL = BASE_URL + "/v2/wiki/";
	/**
	 * Ends in a query parameter, so the caller appends the type value, as with BAI_KE_ITEM.
	 */
	public static final String BAI_KE_TOP_PIC = BASE_URL + "/v2/image?type=";
 
	/*账号*/
	// 登录
	public static final String LOGIN = BASE_URL + "/v2/user/login";
	// 注册
	public static final String REGIST = BASE_URL + "/v2/user";
	// 修改密码的验证码
	public static final String VALIDATE_CODE_PWD = BASE_URL+ "/v2/sms/reset";
	// 注册的验证码
	public static final String VALIDATE_CODE_REGIST = BASE_URL+ "/v2/sms";
	// 找回密码的验证码
	public static final String VALIDATE_CODE_FIND = BASE_URL+ "/v2/sms/forge";
	// 修改密码
	public static final String CHANGE_PWD = BASE_URL + "/v2/user/reset";
	// 找回密码
	public static final String FIND_CODE = BASE_URL + "/v2/user/forge";
	// 获取积分
	public static final String GET_INTEGRAL = BASE_URL + "/v2/credit";

	
	
	/*角度测评*/
	// 上传周边和正面照片
	public static final String EVALUATE_PERSONAL_PIC = BASE_URL + "/v2/evaluating-picture";
	// 上传个人数据
	public static final String EVALUATE_PERSONAL_DATA = BASE_URL + "/v2/evaluating-data";
	// 获取历史个人数据
	public static final String EVALUATE_COUNT = BASE_URL + "/v2/evaluating-data/count";
	// 获取最新个人数据
	public static final String EVALUATE_NEWDATA = BASE_URL + "/v2/evaluating-data/new";
	
	// 角度
	public static final String EVALUATE_PERSONAL_ANGLE = BASE_URL + "/v2/angle";

	// 上传角度测评的最终结果，获得简要结果
	public static final String EVALUATE_RESULT = BASE_URL + "/v2/angle/";
	
	// 反馈
	public static final String FEEDBACK = BASE_URL + "/v2/feedback";
	
	/* 提高 */
	// 首页排行
	public static final String HOME_PAI_HANG = BASE_URL + "/v2/rank";
	// 年龄排行
	public static final String PAI_HANG_AGE = BASE_URL + "/v2/rank/age";
	// 职业排行
	public static final String PAI_HANG_JOB = BASE_URL + "/v2/rank/job";
	// 个人资料
	public static final String GET_INFORMATION = BASE_URL + "/v2/user/";
	// 获取职业数组
	public static final String GET_JOB_ARRAY = BASE_URL + "/v2/job";
	// 保存个人资料
	public static final String SAVE_PERSONAL_DATA = BASE_URL + "/v2/user/";
	// 上传头像
	public static final String UPLOAD_AVATAR = BASE_URL + "/v2/user/avatar";
	/*训练方案*/
	//痛点列表
	public static final String PAIN = BASE_URL + "/v2/pain";
	//获取训练方案
	public static final String EXERCISE = BASE_URL + "/v2/pain-scheme/";
	
	/**
	 * This is a plain key string equal to its own name, not a URL, and it is not prefixed by
	 * BASE_URL.
	 */
	public static final String sUserLogin = "sUserLogin";

}
