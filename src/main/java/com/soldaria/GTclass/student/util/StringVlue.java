/*
 * Holds the app's server addresses, endpoint URLs, local storage paths and fixed user-facing text
 * as public static strings. Most endpoint URLs are built by appending a path to urlHead. This
 * happens once, when the class is first initialized, so a later assignment to urlHead does not
 * change URLs already built from it. The storage paths are also computed once at initialization,
 * from the storage state at that moment.
 */
package com.soldaria.GTclass.student.util;

import android.os.Environment;

import java.io.File;

public class StringVlue {
	/**
	 * IpAddress and Port are not combined into any URL built in this class.
	 */
	public static String	IpAddress							= "api.eclass.example";
	public static int		Port								= 34126;
	public static String	urlHead								= "http://app.eclass.example/mobile";
	public static String	H5ip								= " http://203.0.113.10";
	public static String	playUrl								= "rtmp://203.0.113.11:1936/live/";

	/**
	 * Endpoints ending in "?" are built so a query string can be appended directly: userLogin plus
	 * "a=1&b=2" gives urlHead + "/httpUserLogin?a=1&b=2". Endpoints without the trailing "?" need
	 * a separator added if parameters go into the URL.
	 */
	public static String	userLogin							= urlHead + "/httpUserLogin?";
	public static String	userLoginOut						= urlHead + "/httpUserLoginOut?";
	public static String	verificationMobilePhone				= urlHead + "/httpVerificationMobilePhone?";
	public static String	modifyUserPassWord					= urlHead + "/httpModifyUserPassWord?";
	public static String	forgetModifyUserPassWord		= urlHead + "/httpForgetModifyUserPassWord?";
	public static String	modifyNewPassByOldPass			= urlHead + "/httpModifyNewPassByOldPass?";
	public static String	getAndroidUpadate				= urlHead + "/httpGetAndroidUpadate?";
	public static String	updateStuInfo					= urlHead + "/updateStuInfo?";
	public static String	bindGrade					= urlHead + "/bindGrade";
	public static String	getGradeList					= urlHead + "/getGradeList";

	/**
	 * These four addresses are written out in full rather than built from urlHead, so changing
	 * urlHead does not redirect them. The ones ending in "/" expect a path segment to be appended,
	 * not a query.
	 */
	public static String	getPhoneIsRegister					= "http://app.eclass.example/personalInfo/checkPhone1/student?";
	public static String	getPhoneYanzheng					= "http://app.eclass.example/personalInfo/getVerificationCode/2/student/";
	public static String	getAliPhoneYanzheng					= "http://app.eclass.example/personalInfo/getPostVerificationCode/";
	public static String	getPhoneYanzhengIsTrue				= "http://app.eclass.example/personalInfo/checkVerificationCode/2/student/";
	public static String	getPhoneZhuce						= urlHead+"/register?";
	public static String	getBanner							= urlHead+"/getActivetyList?";
	public static String	getFoundTab							= urlHead+"/getFind?";
	public static String	getBannerList							= urlHead+"/getBannerList?";
	public static String	getOpenAdvert							= urlHead+"/getOpenAdvert";
	public static String	getUserInfo							= urlHead+"/order/getUserInfo";
	public static String	UserInfo							= urlHead+"/getUserInfo";
	public static String	getOnLineProductList				= urlHead+"/order/getOnLineProductList";
	public static String	getStuInfo							= urlHead+"/getStuInfo";
	public static String	bindParent								= urlHead+"/bindParent";
	public static String	updateOrderStatus								= urlHead+"/order/updateOrderStatus";
	public static String	createAppOrder								= urlHead+"/order/createAppOrder";
	public static String	buildAppAliPay=urlHead+"/order/buildAppAliPay";
	public static String	buildAppWxPay								= urlHead+"/order/buildAppWxPay";
	public static String	getGroupNewsCount				= urlHead + "/httpGetGroupNewsCount?";
	public static String	getClassNoticeList				= urlHead + "/httpGetClassNoticeList?";
	public static String	updateClassNoticeReleaseReadSign = urlHead + "/httpUpdateClassNoticeReleaseReadSign?";
	public static String	delClassNoticeReleaseReadSign	= urlHead + "/httpDelClassNoticeReleaseReadSign?";
	public static String	getAddClassNoticeNeedClassList	= urlHead + "/httpGetAddClassNoticeNeedClassList?";
	public static String	getAddNoticeCompereList			= urlHead + "/httpGetAddNoticeCompereList?";
	public static String	doAddClassNotice				= urlHead + "/httpDoAddClassOrParentsOrSchoolNotice?";
	public static String	getMyLiveBroadcast				= urlHead + "/httpGetMyLiveBroadcast?";
	public static String	getHomeCourseList				= urlHead + "/httpGetMyCourse?";//首页课程列表
	public static String	getMyLessonList					= urlHead + "/httpGetMyLesson?";
	public static String	getRecentLessonList				= urlHead + "/recentlyLessonList?";
	public static String	getFamousTroopsList				= urlHead + "/httpGetFamousTroopsList?";
	public static String	getSchoolCouncilList			= urlHead
			+ "/httpGetSchoolCouncilList?";
	public static String	requestSystemOrCourseNews		= urlHead
			+ "/httpGetMySystemOrCourseNews?";
	public static String	getParentsMettingList			= urlHead
			+ "/httpGetParentsMettingList?";
	public static String	getSchoolNoticeList				= urlHead
			+ "//httpGetSchoolNoticeList";
	public static String	getVideoStreamUrl				= urlHead
			+ "/httpGetVideoStreamUrl?";

	/**
	 * Each of these holds its own name as its value, so any comparison against them depends on
	 * that exact spelling.
	 */
	public static String	KETANG							= "KETANG";
	public static String	XIAWU							= "XIAWU";
	public static String	JIAZHANG							= "JIAZHANG";
	// 课件管理

	public static String	getLessonPublishList	= urlHead + "/httpGetLessonPublishList?";

	// 请求老师列表
	public static String	requestTeacherList		= urlHead + "/httpGetMyTeacherList?";
	// 请求老师详情
	public static String	requestTeacherDetail		= urlHead + "/httpGetMyTeacherDetail?";
	public static String	requestMyCoursesList		= urlHead + "/httpGetMyCurriculumList?";
	public static String	requestOldCoursesList		= urlHead + "/httpGetMyReviewCourse?";
	public static String	requestOldCoursesUrl		= urlHead + "/getReviewByvideoId?";
	public static String	requestMyCourseCalendar	= urlHead + "/httpGetMyCourseCalendar?";
	public static String	pushIcon=urlHead + "/httpUploadUserFile?";
	public static String	sendHomework=urlHead + "/httpUploadCourseware?";
	public static String	getReceiptByIdAndType=urlHead + "/getReceiptByIdAndType?";

	/**
	 * Message telling the user that the account has logged in on another device and must sign in
	 * again.
	 */
	public static String	loginHint			= "当前账号在其他设备已登录，请重新登录!";

	/**
	 * Set at class initialization by calling getSDPath, declared below. A root of "/sdcard/" makes
	 * sdurl "/sdcard/myppt/". The directory itself is not created here.
	 */
	public static String	sdurl							= getSDPath() + "myppt/";
	public static String	sdurlParent						= getSDPath();

	/**
	 * 获取文件根目录
	 *
	 * @return 以 "/" 结尾的根目录路径
	 */
	public static String getSDPath() {
		// Uses the primary external storage root when its state is MEDIA_MOUNTED. Otherwise it
		// falls back to the public external directory requested with an empty type.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		File sdDir = null;
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录

		} else {
			sdDir = Environment.getExternalStoragePublicDirectory("");

		}
		// The trailing "/" lets callers append a file or folder name directly, as sdurl does with
		// "myppt/".
		return sdDir.toString() + "/";
	}

	// 字母与数字的组合，不能是纯数字或纯字母
	public static String	reg1		= "^(\\d+[A-Za-z]+[A-Za-z0-9]*)|([A-Za-z]+\\d+[A-Za-z0-9]*)$";
	// 纯字母
	public static String	reg2		= "^[A-Za-z]*$";
	// 纯数字
	public static String	reg3		= "^[0-9]*$";


	public static String	userHelp	= "一、产品介绍\n\n"
			+ "良师E学移动学习平台是为K12中小学老师、学生、家长提供名师课堂、校务会议、家校互动等优质教学管理应用，"
			+ "打造一个内容丰富、资源优质、沟通便捷的移动学习支撑平台，简化教学与管理流程。\n\n"
			+ "二、使用指南\n\n"

			+ "①找回密码\n"
			+ "在忘记密码时，首先通过输入手机号获取验证码，然后输入新的密码和确认密码完成密码的修改。\n"

			+ "②观看直播课程\n"
			+ "点击查看课程的页面如下：默认为全屏播放\n"
			+ "③查看消息\n"
			+ "APP消息页，消息首页用来记录校园公告、家长会、校务会议等各类型提醒列表，教师可以发起新的班级通知。\n"

			+ "④如何在学生和老师身份之间切换？\n"
			+ "\u00a0如果教师想让自己家孩子登陆，那么如何在教师和学生之间切换呢？您可以点击app菜单的“我的”→“退出当前账号”，然后在登录框上方的教师或者学生的角色选择区向左滑动，选择到您希望登录的角色后，输入手机号码和密码进行登录即可。\n"

			+ "⑤版本如何更新？\n"
			+ "您可以点击app“我的”功能菜单的“版本更新”，查看是否有新版本，点击即可进行更新。\n"
			+ "⑥如何退出APP\n"
			+ "您可以点击APP“我的”功能菜单的“退出账号”，退出APP。\n"

			+ "\n\n";
}
