/*
 * Part of the backend stand-in (see BackendServer): the teacher home and message calls (lessons of the day, message lists, details, read marks, receipts, publishing a class notice, the me tab).
 */
package backend;

class TeacherMessageCalls {

    static void register(final BackendServer s) {
    }
}
