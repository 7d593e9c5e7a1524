/*
 * Part of the backend stand-in (see BackendServer): the student home and course calls (lessons, courses, teachers, banners, schedule, discover, update check).
 */
package backend;

class CourseCalls {

    static void register(final BackendServer s) {
    }
}
