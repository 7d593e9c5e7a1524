/*
 * Part of the backend stand-in (see BackendServer): the teacher class, file and settings calls (groups, contacts, cloud courseware, booked courses, profile, password, version, points).
 */
package backend;

class TeacherClassCalls {

    static void register(final BackendServer s) {
    }
}
