/*
 * Part of the backend stand-in (see BackendServer): the live classroom calls of both sides (classes to start, courseware for the classroom).
 */
package backend;

class LiveCalls {

    static void register(final BackendServer s) {
    }
}
