/*
 * Holds a curriculum response: login and request status plus a list of lesson entries. Each entry
 * stores lesson, class, teacher, timing and video fields, nearly all as Strings, with getters and
 * setters and no other logic, so values come back exactly as set.
 */
package com.soldaria.GTclass.teacher.entity;

import java.util.List;

public class CurriculumBean {

    private String loginStatu;
    private String requestStatus;
    /**
     * Null until set; setRequestBody keeps the caller's list itself rather than a copy.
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

    public void setRequestBody(List<RequestBodyBean> requestBody) {
        this.requestBody = requestBody;
    }

    public static class RequestBodyBean {

        /**
         * The only int field, defaulting to 0; its accessors are spelled getRNum and setRNum with
         * a capital R.
         */
        private int rNum;
        private String lessonId;
        private String lessonCode;
        private String classCode;
        private String lessonName;
        private String lessonType;
        /**
         * beginTime is a String here, unlike the long beginTime in ClassCourseBean, so the two
         * cannot be compared without parsing.
         */
        private String beginTime;
        private String classState;
        private String teacherName;
        private String lessonDescribe;
        private String lessonGrade;
        private String lessonClass;
        private String lessonSubject;
        /**
         * day and weekDay are both Strings stored independently; nothing keeps them consistent
         * with each other.
         */
        private String day;
        private String weekDay;
        private String videoUrl;
        /**
         * Typed Object, so it takes a value of any type; callers must check it before casting.
         */
        private Object lessonDuration;
        /**
         * Kept as text; comparing it with beginTime as a time needs parsing by the caller.
         */
        private String systemTime;
        /**
         * isHost is a String, not a boolean, so host checks must compare text.
         */
        private String isHost;

        /**
         * Returns 0 when rNum was never set.
         */
        public int getRNum() {
            return rNum;
        }

        public void setRNum(int rNum) {
            this.rNum = rNum;
        }

        public String getLessonId() {
            return lessonId;
        }

        public void setLessonId(String lessonId) {
            this.lessonId = lessonId;
        }

        public String getLessonCode() {
            return lessonCode;
        }

        public void setLessonCode(String lessonCode) {
            this.lessonCode = lessonCode;
        }

        public String getClassCode() {
            return classCode;
        }

        public void setClassCode(String classCode) {
            this.classCode = classCode;
        }

        public String getLessonName() {
            return lessonName;
        }

        public void setLessonName(String lessonName) {
            this.lessonName = lessonName;
        }

        public String getLessonType() {
            return lessonType;
        }

        public void setLessonType(String lessonType) {
            this.lessonType = lessonType;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getClassState() {
            return classState;
        }

        public void setClassState(String classState) {
            this.classState = classState;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }

        public String getLessonDescribe() {
            return lessonDescribe;
        }

        public void setLessonDescribe(String lessonDescribe) {
            this.lessonDescribe = lessonDescribe;
        }

        public String getLessonGrade() {
            return lessonGrade;
        }

        public void setLessonGrade(String lessonGrade) {
            this.lessonGrade = lessonGrade;
        }

        public String getLessonClass() {
            return lessonClass;
        }

        public void setLessonClass(String lessonClass) {
            this.lessonClass = lessonClass;
        }

        public String getLessonSubject() {
            return lessonSubject;
        }

        public void setLessonSubject(String lessonSubject) {
            this.lessonSubject = lessonSubject;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getWeekDay() {
            return weekDay;
        }

        public void setWeekDay(String weekDay) {
            this.weekDay = weekDay;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        /**
         * Returns whatever object was stored, or null.
         */
        public Object getLessonDuration() {
            return lessonDuration;
        }

        public void setLessonDuration(Object lessonDuration) {
            this.lessonDuration = lessonDuration;
        }

        public String getSystemTime() {
            return systemTime;
        }

        public void setSystemTime(String systemTime) {
            this.systemTime = systemTime;
        }

        /**
         * Returns null when never set, so a text comparison should tolerate null, as
         * TextUtils.equals does.
         */
        public String getIsHost() {
            return isHost;
        }

        public void setIsHost(String isHost) {
            this.isHost = isHost;
        }
    }
}
