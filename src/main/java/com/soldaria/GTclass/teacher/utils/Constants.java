/*
 * Gathers the teacher module's fixed values in one place: permissions to request, request codes,
 * key strings for extras and request parameters, server host settings, endpoint URLs and three
 * validation regular expressions. Endpoint URLs are built by appending a path and a trailing '?'
 * to MURL, so callers append query parameters directly. Most values are final, but MURL,
 * SOCKET_IP, SOCKET_PORT, getIntegral, getUserInfo and the three patterns are plain static fields
 * that code can reassign at run time.
 */
package com.soldaria.GTclass.teacher.utils;

import android.Manifest;

public class Constants {

    /**
     * Both are dangerous permissions, which on API 23 and later need approval at run time, not
     * only a manifest entry.
     */
    public static final String[] PERMISSION = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * COURSE_CLASS and NEW_GROUP_CLASS share the value tClass, so a receiver reading that key
     * cannot tell which of the two names the sender used.
     */
    public final static String COURSE_CLASS = "tClass";
    public final static String NEW_GROUP_CLASS = "tClass";
    public final static String NEW_GROUP_NAME = "newName";//创建分组名称

    /**
     * Codes 101 to 108 are all distinct, so a result callback can tell each request apart by its
     * code.
     */
    public final static int REQUESTPERMISSION = 101;//权限申请
    public final static int UPDATE_PASSWORD_RESULT = 102;//修改密码返回结果
    public final static int NEW_GROUP = 103;//新建分组
    public final static int CAMERA = 104;//打开摄像头
    public final static int IMAGE = 105;//打开图库
    public final static int INFORMATION = 106;//编辑个人资料
    public final static int SETTING = 107;//系统设置
    public final static int CLOUD_FILE = 108;//云文件

    /**
     * SHARED_FILE and SELF_PICTURE_PATH hold the same string, so both names refer to one stored
     * name.
     */
    public final static String SHARED_FILE = "teacher_file";
    public final static String SELF_PICTURE_PATH = "teacher_file";
    public final static String FIRST_INSTALL = "FIRST_INSTALL";

    //课程模板
    public static final String ID = "id";
    public static final String CLASSNOTICEID = "classNoticeId";
    public static final String ACTUALTIME = "actualTime";
    public static final String TITLE = "title";
    public static final String CONTENT="content";
    public static final String STUDENTID = "studentId";
    public static final String STUNAME = "stuName";
    public static final String STUMOBILE = "stuMobile";
    public static final String HASFILE ="hasFile";
    public static final String RECEIPT ="receipt";

    /**
     * An authority string for FileProvider.getUriForFile, which throws IllegalArgumentException
     * unless the string matches a provider declared in the manifest.
     */
    public static final String FILE_PROVIDER = "com.camdak.fileProvider";
    /**
     * Not final, so host and port can be changed at run time, and code that reads them later sees
     * the new values.
     */
    public static String SOCKET_IP = "api.classroom.example";
    public static int SOCKET_PORT = 34126;
    //消息类型
    public static final String MESSAGE_TYPE = "messageType";
    /**
     * MURL is not final, but every endpoint below copies it once when the class initializes;
     * reassigning MURL afterwards leaves those URLs unchanged.
     */
    public static String MURL = "http://app.classroom.example/mobile";

    /**
     * Each endpoint ends in '?', so parameters are appended as key=value pairs with no extra
     * separator; e.g. REQUEST_VERSION + "userId=7" ends in httpGetAndroidUpadate?userId=7.
     */
    public static final String REQUEST_VERSION = MURL+"/httpGetAndroidUpadate?";//版本更新
    public static final String REQUEST_CURRICULUM = MURL+"/httpGetMyCurriculumList?";//课程
    public static final String REQUEST_NEWSCOUNT = MURL+"/httpGetGroupNewsCount?";//消息数
    public static final String REQUEST_CURRICULUM_MORE = MURL+"/httpGetMoreLessonForTeacher?";//更多课程
    /**
     * Same path as REQUEST_NEWSCOUNT, so both names reach the same endpoint.
     */
    public static final String REQUEST_MESSAGE_ALL = MURL+"/httpGetGroupNewsCount?";//消息-全部
    public static final String REQUEST_MESSAGE_SYS_OR_CURRICU = MURL+"/httpGetMySystemOrCourseNews?";//消息-系统或者课程
    public static final String REQUEST_MESSAGE_SCHOOL_BULLETIN = MURL+"/httpGetSchoolNoticeList?";//消息-校园公告
    public static final String REQUEST_MESSAGE_SCHOOL_METING = MURL+"/httpGetSchoolCouncilList?";//消息-校务会
    public static final String REQUEST_MESSAGE_FAMILY = MURL+"/httpGetParentsMettingList?";//消息-家长会
    public static final String REQUEST_MESSAGE_OFFCE = MURL+"/httpGetOfficeNoticeList?";//消息-办公通知
    public static final String REQUEST_MESSAGE_CLASS = MURL+"/httpGetClassNoticeList?";//消息-班级通知
    public static final String DELETE_MESSAGE = MURL+"/httpDelClassNoticeReleaseReadSign?";//删除通知
    public static final String UPDATE_READ_STATUS = MURL+"/httpUpdateClassNoticeReleaseReadSign?";//标为已读
    public static final String PUSH_FILE = MURL+"/httpUploadUserFile?";//文件推送
    public static final String UPDATE_PASSWORD = MURL+"/httpModifyNewPassByOldPass?";//修改密码
    public static final String LOGIN_OUT = MURL+"/httpUserLoginOut?";//退出
    public static final String CLASS_MESSAGE_RECEIPT_LIST = MURL+"/httpGetNoticeReleaseList?";//班级回执列表
    public static final String CLASS_MESSAGE_RECEIPT_LIST_MSG = MURL+"/httpScanReceiptImg?";//查看回执图片

    public static final String REQUEST_CLASS_LIST = MURL+"/httpGetClassList?";//班级列表
    public static final String REQUEST_CLASS_LIST_N = MURL+"/httpGetTeacherClass?";//班级列表
    public static final String REQUEST_CLASS_STUDENT = MURL+"/httpGetClassStudentList?";//班级学生列表
    public static final String REQUEST_ALL_STUDENT = MURL+"/httpGetTeacherContact?";//获取通讯录
    public static final String CREAT_CLASS = MURL+"/httpAddClassGroupWithStudents?";//新建分组
    public static final String REQUEST_FILE_LIST = MURL+"/getCloudFileList?";//课件列表
    public static final String REQUEST_SUBJECT_LIST = MURL+"/httpGetTeacherNowSubject?";//学科列表
    public final static String ADD_LESSON = MURL+"/httpAddLesson?";//创建课程
    public final static String SEND_CLASS_MESSAGE = MURL+"/httpAddClassNotice?";//班级与家长互动创建
    public final static String ADD_STUDENT_FEILING = MURL+"/httpAddStudentsToGroup?";//添加学生到分组
    public final static String ADD_STUDENT_QITA = MURL+"/httpAddStuToTeaContactByMobileAndName?";//添加学生到其他这中
    public final static String DELETE_STUDENT_FEILING = MURL+"/httpDelStudentFromGroupOrReception?";//移出分组或者接待
    public final static String REQUEST_CLASS_COURSE = MURL+"/httpGetLessonByClassId?";//根据班级获取课程
    public final static String PUSH_CLOUD_FILE = MURL+"/uploadCloudFile?";//推送课程中文件
    public final static String REQUEST_INTEGRAL_DETAILS = MURL+"/getIntegralDetails?";//加分详情列表
    /**
     * Unlike the finals above, these two can be reassigned, and a later change to MURL does not
     * update them.
     */
    public static String getIntegral = MURL+"/getIntegral?";//获取奖励值
    public static String getUserInfo = MURL+"/getUserInfo?";//获取用户信息

    //课程状态
    public final static String TIMEBANDTYPE = "timeBandType";
    public final static String DRIVERFILEID = "driverFileId";
    /**
     * DIR_PARENT and DIRPARENT hold the same key string, dirParent.
     */
    public final static String DIR_PARENT = "dirParent";//课件文件ID
    //课件
    public final static String DIRPARENT = "dirParent";//网盘ID
    public final static String IS_ACTION_BAR = "IS_ACTION_BAR";
    public final static String KCFMVID = "kcfmvid";
    //信息
    public final static String NEWSTYPE = "newsType";//通知类型
    //分页
    public final static String PAGEINDEX = "pageIndex";
    //时间
    public final static String TODAY = "今天";
    public final static String TOMORROW = "即将";
    public final static String WEEK = "一周内";
    //更新密码
    public final static String NEWPASSWORD = "newPassWord";
    public final static String OLDPASSWORD = "oldPassWord";
    //群组
    public final static String CLASSTYPE = "classType";
    public final static String tclass = "tclass";
    public final static String SUBJECTTYPE = "subjectType";
    public final static String ROLETYPE = "roleType";
    public final static String USERIDLIST = "userIDList";
    public final static String DESCRIBE = "describe";
    public final static String GROUPNAME = "groupName";
    public final static String GROUPID = "groupId";//班级id
    public final static String ISCREATOR = "isCreator";
    //学生加入班级
    public final static String STUDENT_IDS = "userIds";
    //登录ID
    public final static String LOGINSIGNID = "loginSignId";
    public final static String USERID = "userId";
    public final static String CLASSID ="classId";

    //开始时间
    public final static String BEGINTIME = "beginTime";
    public final static String WBID ="wbId";
    public final static String WBTYPE = "wbType";

    public final static String UPLOAD_TYPE="uploadType";//推送类型


    /**
     * Tested against a whole string, accepts only letters and digits with at least one of each:
     * abc123 and 1a match, while abc and 123 do not.
     */
    public static String reg1 = "^(\\d+[A-Za-z]+[A-Za-z0-9]*)|([A-Za-z]+\\d+[A-Za-z0-9]*)$";//（同时包含字母和数字）
    /**
     * The * quantifier lets the empty string match as well, and the same holds for reg3.
     */
    public static String reg2 = "^[A-Za-z]*$";  //大小写字母
    public static String reg3 = "^[0-9]*$";    //数字
}
