/*
 * Holds a class-course response: a login status, a request status and a list of course entries,
 * each a plain RequestBodyBean with getters and setters and no other logic. Values read back are
 * exactly those last set, with null for unset objects and 0 for unset numbers.
 */
package com.soldaria.GTclass.teacher.entity;

import java.util.List;

/**
 *  班级课程安排
 */


public class ClassCourseBean {

    /**
     * Kept as a String, so any status check compares text rather than a number or boolean.
     */
    private String loginStatu;
    private String requestStatus;
    /**
     * Null until set; callers iterating it need a null check, since nothing here supplies an empty
     * list.
     */
    private List<RequestBodyBean> requestBody;

    public String getLoginStatu() {
        return loginStatu;
    }

    public void setLoginStatu(String loginStatu) {
        this.loginStatu = loginStatu;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public List<RequestBodyBean> getRequestBody() {
        return requestBody;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show through
     * getRequestBody.
     */
    public void setRequestBody(List<RequestBodyBean> requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * Static nested class, so entries can be created without an outer ClassCourseBean instance.
     */
    public static class RequestBodyBean {

        private String id;
        private String title;
        private String describe;
        /**
         * The fields typed Object accept a value of any type; callers must check the runtime type
         * before casting what their getters return.
         */
        private Object schoolType;
        private Object schoolName;
        private Object gradeType;
        private Object gradeName;
        private Object classClass;
        private Object className;
        private String subjectType;
        private String subjectName;
        /**
         * beginTime is a long while actualTime is a String, so comparing them needs one converted
         * first.
         */
        private long beginTime;
        private String actualTime;
        private Object coverImg;
        private Object enclosure;
        private String userId;
        private String userName;
        /**
         * Its getter and setter are spelled getDdate and setDdate, with a lower-case second d.
         */
        private String ddate;
        private Object enclosureName;
        private Object isMedia;
        /**
         * Primitive int: an unset count reads 0, the same as an explicit 0. For example, a bean
         * with only its title set reports count 0, classType 0, day 0 and beginTime 0.
         */
        private int count;
        private Object data;
        private Object handouts;
        private Object handoutsName;
        private int classType;
        private Object shortTime;
        private Object workCutOffTime;
        /**
         * previewNum and totalNum are stored independently; nothing here keeps previewNum at or
         * below totalNum.
         */
        private int previewNum;
        private int totalNum;
        private Object beginTimeStr;
        private Object timeSlot;
        private int day;
        private Object videoBeginTime;
        private Object videoActualTime;
        private Object videoUserName;
        /**
         * Any text is stored as given; no allowed values are checked here.
         */
        private String classState;

        /**
         * The id is text here, whereas ClassRecepitBean entries use an int id.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public Object getSchoolType() {
            return schoolType;
        }

        public void setSchoolType(Object schoolType) {
            this.schoolType = schoolType;
        }

        public Object getSchoolName() {
            return schoolName;
        }

        public void setSchoolName(Object schoolName) {
            this.schoolName = schoolName;
        }

        public Object getGradeType() {
            return gradeType;
        }

        public void setGradeType(Object gradeType) {
            this.gradeType = gradeType;
        }

        public Object getGradeName() {
            return gradeName;
        }

        public void setGradeName(Object gradeName) {
            this.gradeName = gradeName;
        }

        public Object getClassClass() {
            return classClass;
        }

        public void setClassClass(Object classClass) {
            this.classClass = classClass;
        }

        public Object getClassName() {
            return className;
        }

        public void setClassName(Object className) {
            this.className = className;
        }

        public String getSubjectType() {
            return subjectType;
        }

        public void setSubjectType(String subjectType) {
            this.subjectType = subjectType;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
        }

        /**
         * Returns 0L when beginTime was never set.
         */
        public long getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(long beginTime) {
            this.beginTime = beginTime;
        }

        public String getActualTime() {
            return actualTime;
        }

        public void setActualTime(String actualTime) {
            this.actualTime = actualTime;
        }

        public Object getCoverImg() {
            return coverImg;
        }

        public void setCoverImg(Object coverImg) {
            this.coverImg = coverImg;
        }

        public Object getEnclosure() {
            return enclosure;
        }

        public void setEnclosure(Object enclosure) {
            this.enclosure = enclosure;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        /**
         * Returns null when never set, like every other String and Object getter in this class.
         */
        public String getDdate() {
            return ddate;
        }

        public void setDdate(String ddate) {
            this.ddate = ddate;
        }

        public Object getEnclosureName() {
            return enclosureName;
        }

        public void setEnclosureName(Object enclosureName) {
            this.enclosureName = enclosureName;
        }

        public Object getIsMedia() {
            return isMedia;
        }

        public void setIsMedia(Object isMedia) {
            this.isMedia = isMedia;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public Object getData() {
            return data;
        }

        /**
         * Accepts any object, including a collection or map, with no type check.
         */
        public void setData(Object data) {
            this.data = data;
        }

        public Object getHandouts() {
            return handouts;
        }

        public void setHandouts(Object handouts) {
            this.handouts = handouts;
        }

        public Object getHandoutsName() {
            return handoutsName;
        }

        public void setHandoutsName(Object handoutsName) {
            this.handoutsName = handoutsName;
        }

        /**
         * classType is an int, so a value arriving as text must be parsed before this setter is
         * called.
         */
        public int getClassType() {
            return classType;
        }

        public void setClassType(int classType) {
            this.classType = classType;
        }

        public Object getShortTime() {
            return shortTime;
        }

        public void setShortTime(Object shortTime) {
            this.shortTime = shortTime;
        }

        public Object getWorkCutOffTime() {
            return workCutOffTime;
        }

        public void setWorkCutOffTime(Object workCutOffTime) {
            this.workCutOffTime = workCutOffTime;
        }

        /**
         * Returns 0 both for an unset value and for an explicit zero.
         */
        public int getPreviewNum() {
            return previewNum;
        }

        public void setPreviewNum(int previewNum) {
            this.previewNum = previewNum;
        }

        public int getTotalNum() {
            return totalNum;
        }

        public void setTotalNum(int totalNum) {
            this.totalNum = totalNum;
        }

        public Object getBeginTimeStr() {
            return beginTimeStr;
        }

        public void setBeginTimeStr(Object beginTimeStr) {
            this.beginTimeStr = beginTimeStr;
        }

        public Object getTimeSlot() {
            return timeSlot;
        }

        public void setTimeSlot(Object timeSlot) {
            this.timeSlot = timeSlot;
        }

        /**
         * Like the other int getters, returns 0 when day was never set.
         */
        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public Object getVideoBeginTime() {
            return videoBeginTime;
        }

        public void setVideoBeginTime(Object videoBeginTime) {
            this.videoBeginTime = videoBeginTime;
        }

        public Object getVideoActualTime() {
            return videoActualTime;
        }

        public void setVideoActualTime(Object videoActualTime) {
            this.videoActualTime = videoActualTime;
        }

        public Object getVideoUserName() {
            return videoUserName;
        }

        /**
         * Accepts any Object; the getter returns it unchanged for the caller to cast.
         */
        public void setVideoUserName(Object videoUserName) {
            this.videoUserName = videoUserName;
        }

        public String getClassState() {
            return classState;
        }

        public void setClassState(String classState) {
            this.classState = classState;
        }
    }
}
