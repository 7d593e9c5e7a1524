/*
 * Maps the grade list reply into nested lists. Each top-level entry is a named group holding its
 * grades, and each grade pairs a baseCode with a codeName. All of it is plain getters and setters,
 * and the field names match the reply's keys.
 */
package com.soldaria.GTclass.student.bean;

import java.util.List;

/**
 * Grade list reply: {"requestBody":[{"gradesName":"小学","grades":[{"baseCode":..,"codeName":..}]}]}.
 */
public class GradeBean {

    private List<RequestBodyBean> requestBody;

    public List<RequestBodyBean> getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(List<RequestBodyBean> requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * One group of the reply: gradesName labels it, and grades holds that group's entries.
     */
    public static class RequestBodyBean {
        private String gradesName;
        /**
         * grades is null until it is set.
         */
        private List<GradesBean> grades;

        public String getGradesName() {
            return gradesName;
        }

        public void setGradesName(String gradesName) {
            this.gradesName = gradesName;
        }

        public List<GradesBean> getGrades() {
            return grades;
        }

        public void setGrades(List<GradesBean> grades) {
            this.grades = grades;
        }

        /**
         * One grade: baseCode and codeName are both Strings, kept as they arrive.
         */
        public static class GradesBean {
            private String baseCode;
            private String codeName;

            public String getBaseCode() {
                return baseCode;
            }

            public void setBaseCode(String baseCode) {
                this.baseCode = baseCode;
            }

            public String getCodeName() {
                return codeName;
            }

            public void setCodeName(String codeName) {
                this.codeName = codeName;
            }
        }
    }
}
